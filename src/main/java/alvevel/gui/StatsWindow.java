/*
 * Shows a non-modal dialog for reading and writing the statistics of one I_Stats source by XPath.
 * Each button press parses the XPath field, calls the matching query on the current source, and
 * prints every returned element as XML in the value area, or "<Empty>" when none come back. The
 * set button first sends the value area's XML, then prints the results the same way. Errors from a
 * call go to the message label, and setStats can swap the source between presses.
 */
package alvevel.gui;

import hypercast.I_Stats;
import hypercast.util.XmlUtil;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements statistics access window.
 */

public class StatsWindow extends Dialog implements ActionListener
{
    TextField tf_statsname;
    /**
     * Text area used both for the results of a query and for the XML that the set button sends.
     */
    TextArea tf_statsvalue;
    Label l_msg;
    Button b_get,b_set;
    Button b_readschema,b_writeschema;
    Button b_close;
    I_Stats stats;

    public StatsWindow(I_Stats hcs) {
		// A new hidden Frame serves as owner, and false keeps the dialog non-modal so the rest of
		// the interface stays usable.
		super(new Frame(), "Access Statistics", false);

		stats = hcs;

		setSize(650,450);
		setLocation(300,100);
		tf_statsname = new TextField(80);
		tf_statsvalue = new TextArea();
		tf_statsvalue.setColumns(80);
		tf_statsvalue.setRows(20);
		// The long blank text makes FlowLayout size the label wide enough for exception messages
		// set later; an empty label would be laid out almost zero wide.
		l_msg = new Label("                                                                                                                                                                                                          ");

		setLayout(new FlowLayout());
		add(new Label("XPath"));
		add(tf_statsname);
		add(new Label("Value"));
		add(tf_statsvalue);
		b_get = new Button("getStats");
		b_set = new Button("setStats");
		b_readschema = new Button("getReadSchema");
		b_writeschema = new Button("getWriteSchema");
		b_close = new Button("close");

		add(b_get);
		add(b_set);
		add(b_readschema);
		add(b_writeschema);
		add(b_close);
		add(l_msg);

		b_close.addActionListener(this);
		b_get.addActionListener(this);
		b_set.addActionListener(this);
		b_readschema.addActionListener(this);
		b_writeschema.addActionListener(this);
    }

    public void setStats(I_Stats hcs)
    {
		// Later button presses query the new source; nothing already shown is refreshed.
		stats = hcs;
    }

    /**
     * Primitive method to invoke corresponding functions in stats
     */
    public void actionPerformed(ActionEvent e)
    {
        // Cleared first so a message left by an earlier failed call does not stay beside new
        // results.
        l_msg.setText("");
	if (e.getSource() == b_close) {
		this.dispose();
		return;
	}

	XPath xpath = XmlUtil.createXPath(tf_statsname.getText());
	// An XPath that does not parse stops every button except close, set included, and the error
	// replaces the value area text.
	if (xpath == null) {
		tf_statsvalue.setText("Invalid XPath: " + tf_statsname.getText());
		return;
	}

	if (e.getSource() == b_get) {
		try {
			Document document = XmlUtil.createDocument();
			Element[] els =  stats.getStats(document, xpath);
			String doc = "";
			if ( els.length <= 0 ) {
				doc = "<Empty>";
			}
			for (int i=0; i<els.length; i++) {
				// A DOM Document takes only one root element, so each result is made root, written
				// out, and removed again before the next; two results give two XML texts joined by
				// newlines.
				document.appendChild(els[i]);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				XmlUtil.writeXml(document, out, true);
				doc += out.toString() + "\n";
				document.removeChild(els[i]);
			}
			tf_statsvalue.setText(doc);
		} catch (Exception ex) {
			l_msg.setText(ex.toString());
		}
	} else if (e.getSource() == b_readschema) {
		try {
			Document document = XmlUtil.createDocument();
			Element[] schemas =  stats.getReadSchema(document, xpath);
			String doc = "";
			if ( schemas.length <= 0) {
				doc = "<Empty>";
			}
			for (int i=0; i<schemas.length; i++) {
				document.appendChild(schemas[i]);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				XmlUtil.writeXml(document, out, true);
				doc += out.toString() + "\n";
				document.removeChild(schemas[i]);
			}
			tf_statsvalue.setText(doc);
		} catch(Exception ex) {
			l_msg.setText(ex.toString());
		}
	} else if (e.getSource() == b_writeschema) {
		try {
			Document document = XmlUtil.createDocument();
			Element[] schemas =  stats.getWriteSchema(document, xpath);
			String doc = "";
			if ( schemas.length <= 0 ) {
				doc = "<Empty>";
			}
			for (int i=0; i<schemas.length; i++) {
				document.appendChild(schemas[i]);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				XmlUtil.writeXml(document, out, true);
				doc += out.toString() + "\n";
				document.removeChild(schemas[i]);
			}
			tf_statsvalue.setText(doc);
		} catch (Exception ex) {
			l_msg.setText(ex.toString());
		}		
	} else if (e.getSource() == b_set) {
		try {
			Document input = XmlUtil.createDocumentFromString(tf_statsvalue.getText());
			// A value that parses to a document without children sends nothing and leaves the text
			// as it was; a first child that is not an element makes the cast fail, and that
			// exception lands in the message label.
			if ( input.getChildNodes().getLength() > 0 ) {
				Element nd = (Element) (input.getChildNodes().item(0));
				Element[] els = stats.setStats(input, xpath, nd);
				// The document holds one root element, so the sent value leaves room for each result.
				input.removeChild(nd);
				String out = "";
				if ( els.length <= 0 ) {
					out = "<Empty>";
				}
				for (int i=0; i<els.length; i++) {
					input.appendChild(els[i]);
					ByteArrayOutputStream baos = 
						new ByteArrayOutputStream();
					XmlUtil.writeXml( input, baos, true );
					out += baos.toString() + "\n";
					input.removeChild(els[i]);
				}
				tf_statsvalue.setText(out);
			}
		} catch (Exception ex) {
			l_msg.setText(ex.toString());
		}
	}
    }
}
