/*
 * Builds a modal dialog that shows a read-only HTML report about one SoundBridge: its model,
 * software version, power state, uptime and network interfaces. The constructor does all the work
 * in one pass. It queries the bridge, trims and reshapes each reply into HTML, logs the result,
 * loads it into an editor pane inside a scroll pane, and packs the dialog. Closing the window, or
 * releasing a key while the dialog is the event target, disposes it.
 */
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class sbInformation extends Dialog {

	Frame mommy;
	SoundBridge bridge;

	JScrollPane jScrollPane1;
	JEditorPane textBox;

	HTMLEditorKit htmlkit;

	/**
	 * The whole report, built once in the constructor and then handed to the editor pane with
	 * setText.
	 */
	String htmlstring;

	/**
	 * Returns the aLine-th piece (1-based) of aStr split on "|". Since start stays 0, each piece
	 * is cut from the front of the remaining text. For "a|b|c", aLine 2 gives "b". If aLine is
	 * past the pieces that end in "|", the last such piece comes back, or "" when there is no "|".
	 * The text after the final "|" is never returned.
	 */
	String textline(String aStr, int aLine) {
		String str = "";
		int line = 0;
		int pos;
		int start = 0;
		while ((pos = aStr.indexOf("|")) > -1) {
			line++;
			str = aStr.substring(start, pos - start);

			if (line == aLine)
				break;

			aStr = aStr.substring(pos + 1);
		}
		return str;
	}

	public sbInformation(Frame parent, SoundBridge aSB) {
		// The third argument makes the dialog modal, so its parent frame is blocked until it is
		// disposed.
		super(parent, "SoundBridge Information", true);

		GridBagLayout gridBagLayout1 = new GridBagLayout();
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

		bridge = aSB;

		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;

		jScrollPane1 = new JScrollPane();
		textBox = new JEditorPane();
		htmlkit = new HTMLEditorKit();
		textBox.setEditorKit(htmlkit);
		textBox.setEditable(false);

		jScrollPane1.setViewportView(textBox);
		add(jScrollPane1);

		htmlstring	= "<HTML><BODY bgcolor=\"#9999FF\">";
		htmlstring += "<H2>Sound Bridge Model ";
		htmlstring += bridge.modelNumber();
		htmlstring += "</H2>";
		htmlstring += "<P>";
		String tmp = bridge.swVersionString();
		// Drops the first nine characters of the version reply and keeps only what follows them.
		tmp = tmp.substring(9);
		htmlstring += tmp;

		if (bridge.power()) {
			htmlstring += "<P>The SoundBridge is powered on.";
		} else {
			htmlstring += "<P>The SoundBridge is powered down in standby mode.";
		}
		tmp = bridge.uptime();
		// The uptime reply must hold a number with a "." right before " seconds". For a reply
		// ending "up 93784.5 seconds", the next steps give "up 93784.5", then "93784.5", then
		// "93784".
		int pos = tmp.indexOf("seconds");
		tmp = tmp.substring(0, pos - 1);
		pos = tmp.lastIndexOf(" ");
		tmp = tmp.substring(pos + 1, tmp.indexOf("."));
		int seconds = new Integer(tmp).intValue();
		int minutes = 0;
		int hours = 0;
		int days = 0;

		// Splits the total into units, largest first, subtracting each part before the next
		// division. 93784 gives 1 day, 2 hours, 3 minutes and 4 seconds.
		days = seconds / (60 * 60 * 24);
		seconds -= days * (60 * 60 * 24);
		hours = seconds / (60 * 60);
		seconds -= (hours) * (60 * 60);
		minutes = seconds / 60;
		seconds -= minutes * 60;
		htmlstring += "<P>System has been up for <b>";
		// Each unit is written only when it is nonzero, so a zero unit is left out of the text
		// entirely.
		if (days > 0)
			htmlstring += (days + " days, ");
		if (hours > 0)
			htmlstring += hours + " hours, ";
		if (minutes > 0)
			htmlstring += minutes + " minutes, ";
		if (seconds > 0)
			htmlstring += seconds + " seconds.";
		htmlstring += "</b><hr>";
		
		tmp = bridge.ifconfig();
		String info = tmp.substring(10);
		
		// Putting ": " before each label makes split(": ") yield the interface header followed by
		// alternating label and value pieces.
		info = info.replaceAll("MAC Address", ": MAC Address");
		info = info.replaceAll("IP Address", ": IP Address");
		info = info.replaceAll("Netmask", ": NetMask");
		info = info.replaceAll("Gateway", ": Gateway");
		info = info.replaceAll("DNS 1", ": DNS 1");		
		info = info.replaceAll("DNS 2", ": DNS 2");
		
		// info is now a stream of info. Each party is separated by ": "
		String lines[] = info.split(": ");
		int field = 0;
		tmp = "";
		// Each pass of this loop renders one network interface as a heading followed by a bulleted
		// list.
		while (field < lines.length) {
			if (field > 0) {
				pos = lines[field-1].indexOf(" ");
				if (pos >= 0) {
					// A later interface's heading is rebuilt from the tail of the previous piece
					// after its first space, then ": ", then the current piece.
					lines[field] = lines[field-1].substring(pos) + ": " + lines[field];
				}
				tmp += lines[field];
			} else {
				// field is incremented between the two reads, so this joins lines[0] and lines[1]
				// into the first heading.
				tmp += (lines[field++] + ": " + lines[field]);
			}

			// add list start
			tmp += "<ul>";
			// Prints the HTML built so far to standard output on each pass.
			System.out.println(tmp);
			
			int infolines = 1;
			// An interface whose heading piece contains "disabled" gets one label/value pair; any
			// other gets six.
			if (lines[field].indexOf("disabled") < 0)
				infolines = 6;
						
			field++;
			for (int i=0; i<infolines; i++) {
				// Each entry uses two pieces. The last value is cut at its first space, because
				// the rest of that piece is the next interface's heading, which the branch above
				// picks up.
				if (i==infolines-1) 
					// last entry: keep only the value up to the first space
					tmp += ("<li>" + lines[field++] + ": " + lines[field].substring(0, lines[field++].indexOf(" ")));
				else
					tmp += ("<li>" + lines[field++] + ": " + lines[field++]);
			}
			
			// add list end
			tmp += "</ul>";
		}
		tmp = "<b>Network interfaces</b>: <br><br>" + tmp;
			
		htmlstring += "<br>" + tmp;

		htmlstring += "</BODY></HTML>";

		Logger.Log(htmlstring);
		jScrollPane1.setSize(400, 350);
		textBox.setSize(400, 350);
		textBox.setText(htmlstring);

		this.pack();
	}

	/**
	 * Returning false reports the action as not handled.
	 */
	public boolean action(Event evt, Object arg) {
		return false;
	}

	/**
	 * Either event disposes the dialog, and it is still passed on to the superclass.
	 */
	public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY && evt.target == this) {
			dispose();
		} else if (evt.id == Event.KEY_RELEASE && evt.target == this) {
			dispose();
		}

		return super.handleEvent(evt);
	}
}
