import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps one DOM node and caches a flat list of its descendant elements in document order, each
 * followed by its own descendants. A single cursor is shared by every navigation and search
 * method, so any search moves it.
 */
public class NodeReader {

	private Node node		= null;
	private Vector		childElements	= null;
	/**
	 * depth 0 means all levels. ceCount caches the size of childElements. ceCurrent -1 means the
	 * cursor is before the first child.
	 */
	private int			depth = 1, ceCount = 0, ceCurrent = -1;

	/**
	 * Implements an interface for extracting information out of an XML node.
	 * This class is a convenience layer and doesn't add or verify any
	 * information outside of the XML document object model (DOM).
	 *
	 * This constructor only looks at the first level below when searching
	 * for children information.
	 *
	 * @param n	The node that is to be read.
	 */
	public NodeReader(Node n){
		this(n, 1); //set the depth to only one level
	}

	/**
	 * @see #NodeReader(Node)
	 *
	 * Depth can be set here to define to what level below the node should
	 * get information. Default is 1. Depth of 0 sets it to get all
	 * possible information
	 *
	 * @param n		The node to be read
	 * @param depth	How deep to read into the node
	 */
	public NodeReader(Node n, int depth){
		this(n, depth, null);
	}

	/**
	 * @see #NodeReader(Node, int)
	 *
	 * A user defined filter can be passed to help the user search the node.
	 * See the NodeReaderFilter interface for more details.
	 *
	 * @param n		The node to be parsed
	 * @param depth	How deep to descend in the node from the root
	 * @param filter	User defined filter
	 */
	public NodeReader(Node n, int depth, NodeReaderFilter filter){
		node = n;
		readNodeAgain(depth, filter);
	}

	/**
	 * Cause the information contained within the root XML node to be refreshed
	 * at the current depth level.
	 */
	public void readNodeAgain(){
		readNodeAgain(depth);
	}


	/**
	 * @see #readNodeAgain()
	 * @param depth	How deep to descend in the node
	 */
	public void readNodeAgain(int depth){
		readNodeAgain(depth, null);
	}

	/**
	 * @see #readNodeAgain(int)
	 * @param d	How deep should the read:	0 means all levels, 1 = immediate children only
	 * @param filter	Filter to be invoked during read
	 */
	public void readNodeAgain(int d, NodeReaderFilter filter)
	{
		// A negative depth is clamped to 0, so it reads every level rather than failing.
		depth		= (d >= 0 ? d : 0);
		// The list is rebuilt from scratch. readNodeAgain() and readNodeAgain(int) pass a null
		// filter, so a filter given to the constructor is not applied on a refresh.
		childElements	= getChildVector(node, depth, filter);
		ceCount		= childElements.size();
		// A refresh always leaves the cursor before the first child, so getNextChild then returns
		// the first one.
		ceCurrent	= -1;
	}

	/**
	 * Return how deep the node reader will go when collecting data about
	 * the root node it is presently bound to.
	 *
	 * @return	The last value set by the constructor or readNodeAgain.
	 * Meaningful values should be 0, 1, 2, 3...
	 * 0 means "go as far as possible". For example, 1 means "go 1 level
	 * down in the tree".
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * For debugging purposes, this method returns the vector of XML nodes
	 * that was recently parsed.
	 *
	 * @return The vector (Vector) that is a child of this node.
	 */
	public Vector getCurrentChildVector(){
		return childElements;
	}

	/**
	 * This static method is similar to the constructor, with a few important
	 * differences. First, rather than being non-static like the constructor,
	 * this method uses recursion to allow the programmer to get an object
	 * containing everything that belongs to this node. Another difference
	 * is that the node that is supplied as the root node is <b>not</b> a
	 * member of the returned vector. Only its children are.
	 *
	 * @param n	The root node whose children are to be listed
	 * @return	The list of children as a Vector of (Node) objects
	 */
	public static Vector getChildVector(Node n){
		return getChildVector(n, 1);
	}

	/**
	 * @see #getChildVector(Node)
	 *
	 * This method acts just like the static method that came before it,
	 * except that recursion only goes as deep as the user requests.
	 *
	 * @param n The root node whose children are to be listed
	 * @param depth How deep to descend in the node
	 * @return	Vector	The list of children as a Vector of (Node) objects
	 */
	public static Vector getChildVector(Node n, int depth){
		return getChildVector(n, depth, null);
	}


	/**
	 * @see #getChildVector(Node, int)
	 *
	 * @param n		The root node to be parsed
	 * @param depth	How deep should the search go
	 * @param filter	An optional user-defined filter
	 * @return 		A Vector of (Node) objects
	 */
	public static Vector getChildVector(Node n, int depth, NodeReaderFilter filter){
		// The root itself is never added. Only its descendant elements are, up to the given depth.
		Vector v = new Vector();
		getCE(v, n, filter, depth, 0);
		return v;
	}

	/**
	 * This important (and somewhat hidden) method actually does the work of
	 * recursing through the node. The state of the recursion must be preserved
	 * and is, in the currentDepth parameter. The user must initially call it
	 * with a 0, and then the current depth is incremented on each level of
	 * recursion.
	 *
	 * Only element nodes are added into the vector and descended into, so
	 * that XML whitespace and other nodes of no interest are left out.
	 *
	 * @param v		The vector that is currently being built
	 * @param n		The parent node
	 * @param filter	A user-defined filter
	 * @param depth	How deeep to drill down in the tree
	 * @param currentDepth In recursion, the current result indicator
	 */
	private static void getCE(Vector v, Node n, NodeReaderFilter filter, int depth, int currentDepth){

		Node	thisKid = null;
		boolean	ok = false;

		if (n == null){
			return;
		} else {
			// currentDepth is the level of n's children. Called with 0, the root's children are
			// level 1. With depth 2, levels 1 and 2 are collected and level-2 nodes are not
			// descended into.
			currentDepth ++;
		}

		if (n.hasChildNodes()){
			NodeList kids = n.getChildNodes();
			for (int i = 0; i < kids.getLength(); i++){

				thisKid = kids.item(i);

				if (thisKid.getNodeType() != Node.ELEMENT_NODE){
					// This is all whitespace and other useless stuff, don't add to vector
					continue;
				}

				// If this is an element node, there is a good chance that
				// this is a node worth increasing our collection
				ok = true;

				// This part is only for user-defined filters
				try {
					// With a null filter this call throws, and the catch leaves ok true, so every
					// element is kept. A filter that throws for a node also keeps that node.
					if (! filter.accept(thisKid)){ //returns false if not processable
						ok = false;
					}
				} catch (Exception e){
					/* an exception here means that there is no
					filter...this is ok. */
				}

				// Elements are added before their descendants. getChildParent, the brother
				// searches and toString rely on this pre-order.
				if (ok) v.addElement(thisKid);

				// Only if there is another level and we haven't exceeded the max
				if ((depth == 0) || (currentDepth < depth)){
					// Recursion happens whether or not the filter kept thisKid, so children of a
					// rejected element can still be added.
					getCE(v, thisKid, filter, depth, currentDepth);
				}
			}
		}
	}

	/**
	 * Returns the number of children that this node has.
	 *
	 * @return	The number of child nodes under the root node
	 */
	public int getChildCount() {
		return ceCount;
	}

	/**
	 * Searches the list of children and returns a child node if the supplied
	 * node (look by reference) is a proper child of the root node in this
	 * NodeReader.
	 *
	 * @param getNode	The node to find in the list
	 * @return		The found node object - returns null if not found
	 */
	public Node getChild(Node getNode){

		Node n = getFirstChild();

		// Matches by reference, not by equality. If nothing matches, the cursor ends past the last
		// child.
		while ((n != null) && (n != getNode)){
			n = getNextChild();
		}

		return n;
	}

	/**
	 * Begins an iteration over the children of the root node of the
	 * NodeReader and returns the first one.
	 *
	 * @return	The first child, null if there are none.
	 */
	public Node getFirstChild(){
		// The cursor is set even when the list is empty. getCurrentChild then clamps it.
		ceCurrent = 0;
		if (ceCount == 0) {
			return null;
		} else {
			return (Node) childElements.firstElement();
		}
	}

	/**
	 * @see #getFirstChild()
	 * @param nodeName	The node name being looked for in the children
	 * @return		The first childs with the given name, null otherwise
	 */
	public Node getFirstChild(String nodeName) {

		Node n = getFirstChild();

		// A null nodeName never matches, so the search runs to the end and returns null.
		while ((n != null) && (!n.getNodeName().equals(nodeName))){
			n = getNextChild();
		}
		return n;
	}

	/**
	 * @see #getFirstChild()
	 * @param attrName	The name of the attribute the searcher is looking for
	 * @param attrValue	The value of the attribute the searcher is looking for
	 * @return		The first child with that name
	 */
	public Node getFirstChild(String attrName, String attrValue) {

		Node n;

		if (attrName == null){
			return null;
		} else if (attrValue == null){
			// A null value is searched as "". getNodeAttribute also returns "" for a missing
			// attribute, so this matches children without the attribute.
			attrValue = "";
		}

		n = getFirstChild();

		// Attribute names compare case-insensitively. Values compare exactly.
		while ((n != null) && (!getNodeAttribute(n, attrName).equals(attrValue))){
			n = getNextChild();
		}

		return n;
	}

	/**
	 * Return the last child in the list.
	 *
	 * @return The last child found in the NodeReader
	 */
	public Node getLastChild(){
		// With no children this sets the cursor to -1, before the first child.
		ceCurrent = ceCount - 1;
		if (ceCount == 0) {
			return null;
		} else {
			return (Node) childElements.lastElement();
		}
	}

	/**
	 * @see #getLastChild()
	 * @param nodeName The name of the node being searched for in reverse
	 * @return The node with the name supplied, or null if none
	 */
	public Node getLastChild(String nodeName) {
		Node n = getLastChild();
		while ((n != null) && (!n.getNodeName().equals(nodeName))){
			n = getPreviousChild();
		}
		return n;
	}

	/**
	 * @see #getLastChild()
	 * @param attrName	The name of the attribute the searcher is looking for
	 * @param attrValue	The value of the attribute the searcher is looking for
	 * @return		The last node with the given attributes
	 */
	public Node getLastChild(String attrName, String attrValue) {

		Node n;

		if (attrName == null){
			return null;
		} else if (attrValue == null){
			attrValue = "";
		}

		n = getLastChild();

		while ((n != null) && (!getNodeAttribute(n, attrName).equals(attrValue))){
			n = getPreviousChild();
		}

		return n;
	}

	/**
	 * Get the next child in the iterator - we assume that either
	 * getFirstChild() or getLastChild() was called before this was.
	 *
	 * @return The next child after the current child
	 */
	public Node getNextChild(){
		ceCurrent++;
		return getCurrentChild();
	}

	/**
	 * @see #getNextChild()
	 * @param nodeName The name of the node to search for in the list
	 * @return The first node in the list with the name supplied
	 */
	public Node getNextChild(String nodeName) {
		Node n;
		// The search starts after the current child, so calling this again finds the next match.
		for (n = getNextChild(); (n != null) && (!n.getNodeName().equals(nodeName)); n = getNextChild());
		return n;
	}

	/**
	 * @param attrName	The name of the attribute the searcher is looking for
	 * @param attrValue	The value of the attribute the searcher is looking for
	 * @return			The first node with the given attributes
	 */
	public Node getNextChild(String attrName, String attrValue) {

		Node n;

		if (attrName == null){
			return null;
		} else if (attrValue == null){
			attrValue = "";
		}

		n = getNextChild();

		while ((n != null) && (!getNodeAttribute(n, attrName).equals(attrValue))){
			n = getNextChild();
		}
		return n;
	}

	/**
	 * Get the previous child from a list - in order to do this, the iterator
	 * must have a current value that it is presently pointing to. To put
	 * another way, getFirstChild or getLastChild must have been called
	 * previous to invoking this method.
	 *
	 * @return The previous child in the list
	 */
	public Node getPreviousChild(){
		ceCurrent--;
		return getCurrentChild();
	}

	/**
	 * @see #getPreviousChild()
	 *
	 * @param nodeName The name of the node being searched for
	 * @return         The previous child with the supplied name
	 */
	public Node getPreviousChild(String nodeName){
		Node n;

		// Starts at the child before the cursor. The current child itself is never tested.
		if((n=getPreviousChild()) != null) {
			while ((n != null) && (!n.getNodeName().equals(nodeName))){
				n = getPreviousChild();
			}
		}

		return n;
	}

	/**
	 * @see #getPreviousChild(String)
	 *
	 * @param attrName	The name of the attribute the searcher is looking for
	 * @param attrValue	The value of the attribute the searcher is looking for
	 *          			default value is an empty string
	 * @return 			The previous node with the given attribute
	 */
	public Node getPreviousChild(String attrName, String attrValue){

		Node n;

		if (attrName == null){
			return null;
		} else if (attrValue == null){
			attrValue = "";
		}

		n = getPreviousChild();

		while ((n != null) && (!getNodeAttribute(n, attrName).equals(attrValue))) {
			n = getPreviousChild();
		}

		return n;
	}

	/**
	 * Look in the list and return to the parent node of the current child.
	 * It's assumed that getFirstChild or getLastChild was called here
	 * previously. If there is no current child, null is returned. If the
	 * child's parent is missing or is the root node, the iterator is reset
	 * to the first child and null is returned.
	 *
	 * @return The parent node found, null if not found.
	 */
	public Node getChildParent(){

		Node child = getCurrentChild();
		Node parent;

		if (child == null) {
			return null;
		} else {
			parent = child.getParentNode();
		}

		// A parent equal to the root is not in the list, so the cursor is reset to the first
		// child.
		if ((parent == null) || (parent == node)){

			getFirstChild();
			return null;
		} else {

			// Because the list is in pre-order, the parent sits somewhere before the child. If the
			// parent was filtered out, this walks to the start, returns null and leaves the cursor
			// at -1.
			while (((child=getPreviousChild()) != null) && (child != parent)){
				/* This fast iterator looks for parent and stops when it's found
					it */
			}

			return child;
		}
	}

	/**
	 * Look for the parent of the current child and then search for a child
	 * that has the same parent from there.  When the list of children that
	 * have the same parent as the first child has been exhausted,
	 * return a null
	 *
	 * @return The next child that has the same parent
	 */
	public Node getNextChildBrother (){
		Node child = getCurrentChild();
		Node parent;
		if (child == null) {
			return null;
		} else {
			parent = child.getParentNode();
		}
		if (parent == null){
			getLastChild();
			// Pushes the cursor past the end so a following getNextChild also returns null.
			ceCurrent++;  // Be likely to return NULL
			return null;
		} else {
			// Descendants of the current child lie between siblings and are skipped. With no later
			// sibling, the cursor ends past the end.
			while (((child=getNextChild()) != null) && (child.getParentNode() != parent)){
				/* This fast iterator looks for a child with the same parent
				and stops when it's found it */
			}

			return child;
		}
	}

	/**
	 * The opposite of getNextChildBrother.
	 *
	 * @return The previous child brother in the list...
	 */
	public Node getPreviousChildBrother (){
		Node child = getCurrentChild();
		Node parent;
		if (child == null) {
			return null;
		} else {
			parent = child.getParentNode();
		}
		if (parent == null){
			getFirstChild();  // Be likely to return NULL
			return null;
		} else {
			// Descendants of earlier siblings are skipped. With no earlier sibling, the cursor
			// ends at -1.
			while (((child=getPreviousChild()) != null) && (child.getParentNode() != parent)){
				/* This fast iterator looks for a child with the same parent
				and stops when it's found it */
			}
			return child;
		}
	}

	/**
	 * Returns the child that we are currently pointing to.
	 *
	 * @return	The curent Node out of the iterator list
	 */
	public Node getCurrentChild(){
		// Keeps the cursor within -1..ceCount. With 3 children, repeated getNextChild stops at 3,
		// and one getPreviousChild then returns element 2, the last one.
		if (ceCurrent >= ceCount){
			ceCurrent = ceCount;    // Keep it in-bounds
			return null;
		} else if(ceCurrent < 0) {
			ceCurrent = -1;
			return null;
		}
		return (Node) childElements.elementAt(ceCurrent);
	}

	/**
	 * Returns the name of the current root node.
	 *
	 * @return	The node name of this node
	 */
	public String getRootNodeName(){
		if (node == null) return null;
		return node.getNodeName();
	}

	/**
	 * Collect all the text beneath the current root node.
	 *
	 * @return The text beneath this node
	 */
	public String getRootText(){
		return getNodeText(node);
	}

	/**
	 * Get a named attribute from the current root node.
	 *
	 * @param attrName	The attribute that we are getting
	 * @return			The value of the attribute, if found
	 */
	public String getRootAttribute(String attrName){
		return getNodeAttribute(node, attrName);
	}

	/**
	 * Returns true if the current root node has the named attribute, false
	 * otherwise.
	 *
	 * @param attrName	The attribute name we are looking for
	 * @return			True if the root attribute name is found
	 */
	public boolean hasRootAttribute(String attrName){
		return hasNodeAttribute(node, attrName);
	}

	/**
	 * @see #getRootAttribute(String)
	 *
	 * @return String The formatted list of the root node attributes
	 */
	public String getAllRootAttributes(){
		return getAllNodeAttributes(node);
	}

	/**
	 * Returns the node name of the current child pointed to by the
	 * iterator.
	 *
	 * @return The name of the child node pointed to by the iterator, null if none
	 */
	public String getChildNodeName(){
		// getCurrentChild is called twice. It clamps but does not move the cursor, so both calls
		// return the same node.
		if (getCurrentChild() == null) return null;
		return getCurrentChild().getNodeName();
	}

	/**
	 * Collect all the text beneath the current child node.
	 *
	 * @return The text beneath the child node
	 */
	public String getChildText(){
		return getNodeText(getCurrentChild());
	}

	/**
	 * Get a named attribute from the current child node.
	 *
	 * @param attrName	The name of the attribute to search for
	 * @return			The attribute value
	 */
	public String getChildAttribute(String attrName){
		return getNodeAttribute(getCurrentChild(), attrName);
	}

	/**
	 * Returns true if the current child has the named attribute, false
	 * otherwise.
	 *
	 * @param attrName	The name of the attribute to look for
	 * @return			True if the name of the attribute is found
	 */
	public boolean hasChildAttribute(String attrName){
		return hasNodeAttribute(getCurrentChild(), attrName);
	}

	/**
	 * @see #getChildAttribute(String)
	 * @return The formatted list of all child attributes
	 */
	public String getAllChildAttributes(){
		return getAllNodeAttributes(getCurrentChild());
	}

	/**
	 * A static method to aid in any XML parsing we might want to do. Collects
	 * all the text that is children of the supplied Node.
	 *
	 * @param n	The node whose text we are collecting
	 * @return	The text of the child text nodes, separated by spaces and trimmed
	 */
	public static String getNodeText(Node n){
		StringBuffer sb = new StringBuffer("");
		Node		thisKid;

		// Returns null, not "", for a null node. Callers such as getChildText pass it through
		// unchanged.
		if (n == null) return null;

		if (n.hasChildNodes()){
			NodeList kids = n.getChildNodes();
			for (int i = 0; i < kids.getLength(); i++){
				thisKid = kids.item(i);
				// Only direct text children are read. Text of nested elements and CDATA sections
				// is not included.
				if ((thisKid.getNodeType() == Node.TEXT_NODE)	&& (thisKid.getNodeValue() != null)) {
					// Pieces are joined with one space, then only the ends are trimmed. Text "a",
					// then an element, then text "b" gives "a b".
					sb.append(thisKid.getNodeValue() + " ");
				}
			}
		}

		return sb.toString().trim();
	}

	/**
	 * Acts just like getNodeText, but it returns the attribute value that
	 * was requested. Returns an empty string if the attribute isn't found.
	 * Returns null if the node or the attribute name is null.
	 *
	 * @param n			The node to search for attributes
	 * @param attrName	The name of the attribute to search for
	 * @return			The attribute value tied to the name, if found
	 */
	public static String getNodeAttribute(Node n, String attrName){
		Node		att;
		NamedNodeMap	nodeMap;
		String		value = "";

		if ((n == null) || (attrName == null)){
			// A null node or name gives null. An attribute that is absent gives "", including on
			// nodes whose attribute map is null.
			return null;
		} else {
			nodeMap = n.getAttributes();
		}

		if (nodeMap != null){
			for (int i = 0; i < nodeMap.getLength(); i++){
				att = nodeMap.item(i);
				// The first attribute whose name matches ignoring case wins.
				if (att.getNodeName().equalsIgnoreCase(attrName)){
					value = att.getNodeValue();
					break;
				}
			}
		}

		return value;
	}

	/**
	 * Similar to getNodeAttribute, this method returns true if the name is
	 * found, and returns false if not.
	 *
	 * @param n	The node to search for attributes
	 * @param attrName	The name to look for
	 * @return			True if the name of the attribute is found
	 */
	public static boolean hasNodeAttribute(Node n, String attrName){

		Node		att;
		NamedNodeMap	nodeMap;
		boolean		isThere = false;

		if ((n == null) || (attrName == null)){
			return isThere;
		} else {
			nodeMap = n.getAttributes();
		}

		if (nodeMap != null){
			for (int i = 0; i < nodeMap.getLength(); i++){
				att = nodeMap.item(i);
				if (att.getNodeName().equalsIgnoreCase(attrName)){
					isThere = true;
					break;
				}
			}
		}

		return isThere;
	}

	/**
	 * Returns a formatted string that shows the attribute names and their
	 * values for the supplied node.
	 *
	 * @param n	The node to format
	 * @return	The string with attributes
	 */
	public static  String getAllNodeAttributes(Node n){
		StringBuffer	tags = new StringBuffer();
		Node		nm;
		NamedNodeMap	nodeMap;

		// getAllChildAttributes passes the current child directly, which is null when there is
		// none; like the other accessors that gives null.
		if (n == null) return null;
		nodeMap = n.getAttributes();

		if (nodeMap != null){
			for (int i = 0; i < nodeMap.getLength(); i++){
				nm = nodeMap.item(i);
				// Every pair is preceded by a space, e.g. ` id="3" x="y"`, so the result can
				// follow a tag name directly.
				tags.append(" " + nm.getNodeName() + "=" + "\"" + nm.getNodeValue() + "\"");
				}
		}

		return tags.toString();
	}

	/**
	 * Format the tree into a form that makes it look a little bit like an
	 * XML document. We use two spaces to indent and a line feed to render
	 * the string.
	 *
	 * @return The XML formated and pretty-printed
	 */
	public String toString() {
		return toString("  ", "\n");
	}

	/**
	 * @see #toString()
	 *
	 * @param	indent	Specify a different than the default two spaces
	 * @param	newLine	Specify a different than the default line feed
	 */
	public String toString(String indent, String newLine) {
		StringBuffer		sb = new StringBuffer("");
		StringBuffer		ind = new StringBuffer("");
		Vector			parents = new Vector();
		Node			n, p;
		Enumeration			e;

		/* First check to see if anything actually exists to make sure that
		we will not be throwing nullpointer exceptions around */
		if ((node == null) || (ceCount == 0)) {
			return "";
		} else {
			if (indent == null) indent = "";
			if (newLine == null) newLine = "";
		}

		try {
			/*	1. Output top node
			2. Enter the loop
				2a. See if parent is current. If not, then dump indent and
					'/tag>'.
			*/
			sb.append("<" + node.getNodeName());
			sb.append(getAllNodeAttributes(node) + ">");
			sb.append(getNodeText(node) + newLine);

			e = childElements.elements();

			while (e.hasMoreElements()){

				n = (Node) e.nextElement();

				/* Output the end tag if it's needed */
				for (int i = parents.size(); i > 0; i--){
					p = (Node) parents.elementAt(i-1);
					if (p == n.getParentNode()) break;
					sb.append(ind + "</" + p.getNodeName() + ">" + newLine);
					parents.removeElementAt(i-1);
					ind.setLength(ind.length() - indent.length());
				}

				/* Add the next element too */
				ind.append(indent);
				sb.append(ind + "<" + n.getNodeName());
				sb.append(getAllNodeAttributes(n) + ">");
 				sb.append(getNodeText(n) + newLine);

  				// n stays open until a later node is not its descendant. Element a with children b
  				// and c prints "<a>", "  <b>", "  </b>", "  <c>", "  </c>", "</a>".
  				parents.addElement(n);
			}

			/* Now take care of the remaining tags */
			for (int i = parents.size(); i > 0; i--){
				p = (Node) parents.elementAt(i-1);
				sb.append(ind + "</" + p.getNodeName() + ">" + newLine);
				ind.setLength(ind.length() - indent.length());
			}

			/* At the end, I need to put the last tag :) */
			sb.append("</" + node.getNodeName() + ">");

		} catch(Exception ex) {
			// Errors are written into the returned text instead of being thrown.
			sb.append(newLine + "toString Error: " + ex);
		}

		return sb.toString();
	}
}
