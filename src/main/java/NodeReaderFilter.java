import org.w3c.dom.Node;

/**
	Implement this interface if you want to be able to filter out
	certain types of XML nodes from having a chance of being added
	into the NodeReader vector list of XML node children.
*/
interface NodeReaderFilter{

	/**
	@return True if the node should be added, false otherwise.
	*/
	public boolean accept(Node n);

}
