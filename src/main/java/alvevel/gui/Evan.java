/*
 * Shows a statistics source as an editable Swing tree and lets the user reload it, change a leaf
 * value, or save it as XML. loadStats asks the I_Stats object for its elements, puts them in a
 * fresh DOM document and rebuilds the tree under a fixed root node through buildTree. Selecting a
 * childless tree node makes its text editable, and Update turns that node's tree path into an
 * XPath string and sends a one-element document to setStats. Save writes the document kept from
 * the last load, so values changed with Update reach a saved file only after a Reload.
 */
package alvevel.gui;

import hypercast.HyperCastStatsException;
import hypercast.I_Stats;
import hypercast.util.XmlUtil;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileOutputStream;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import alvevel.alvevelDebug;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Title: Evan.java
 * </p>
 * <p><b>This class displays the statistics in the form of tree, and allows you to:</b>
 * <ol>
 * <li>Reload the statistics</li>
 * <li>Update a statistic value</li>
 * <li>Save the statistics to a file</li>
 * </ol>
 */

public class Evan extends JPanel implements ActionListener,
        TreeSelectionListener, MouseListener {
    public static final boolean debug = false;

    /**
     * Read by loadStats and written by the Update branch of actionPerformed.
     */
    private I_Stats statistics;
    private JPopupMenu popupmenu;
    private JMenuItem expanditem;
    private JMenuItem collapseitem;
    /**
     * Document built by the last loadStats call; the Save branch writes it unchanged.
     */
    private Document statsDoc = null;
    private JScrollPane treePanel;
    private JPanel editPanel;
    private JTextField infoField;
    private JTextField schemafileLoadInfoField;
    private JTree tree;
    /**
     * The DefaultMutableTreeNode that stores the currently selected node.
     */
    private DefaultMutableTreeNode selectedNode;
    /**
     * Top tree node, labelled with rootName. Its children mirror the children of the document's
     * first node, and its label becomes the first step of every XPath built in Update.
     */
    private DefaultMutableTreeNode root;
    private JTextField textBox;
    private JButton updateButton;
    private JButton reloadButton;
    private JButton saveButton;
    private DefaultTreeModel model;
  	private boolean isTreeEmpty = true;
  
  	private Frame parent;



    //all constant
    public static final int FRAME_WIDTH = 620;
    public static final int FRAME_HEIGHT = 620;
    public static final int LABEL_WIDTH = 300;
    public static final int LABEL_HEIGHT = 20;
    public static final int COMBOX_WIDTH = 300;
    public static final int COMBOX_HEIGHT = 20;
    public static final int SPINNER_WIDTH = 300;
    public static final int SPINNER_HEIGHT = 20;
    public static final int SPINNERFORNUMBER_WIDTH = 60;
    public static final int TEXTFIELD_WIDTH = 300;
    public static final int TEXTFIELD_HEIGHT = 20;

    public static final String ROOT_ATTRIBUTE_ELEMENT_NAME = "Public";


    /**
     * The root node, model and tree must exist before initializeDisplay runs, because that calls
     * loadStats, which fills root and notifies model.
     */
    public Evan(Frame parent, I_Stats statistics,String rootName) {
        this.parent=parent;
        this.statistics = statistics;
        root = new DefaultMutableTreeNode(rootName);
        model = new DefaultTreeModel(root);
        tree = new JTree(model);
        initializeDisplay();
    }

    public void initializeDisplay(){
        /**
         The following block of code creates a popup menu
         with expand and collapse items.
         */

        popupmenu = new JPopupMenu();
        expanditem = new JMenuItem("Expand Subtree");
        collapseitem = new JMenuItem("Collapse Subtree");
        popupmenu.add(expanditem);
        popupmenu.add(collapseitem);
        expanditem.addActionListener(this);
        collapseitem.addActionListener(this);

        EmptyBorder eb = new EmptyBorder(5,5,5,5);

        BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
        CompoundBorder cb = new CompoundBorder(eb,bb);
        this.setBorder(new CompoundBorder(cb,eb));

        // make GUI
        editPanel=new JPanel();
        editPanel.setLayout(new BorderLayout());

        //load stats data
        loadStats();

        // build tree
        
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(this);
        tree.setEditable(true);
        tree.setVisible(true);

        treePanel = new JScrollPane(tree);
        JSplitPane spane=new JSplitPane(JSplitPane.VERTICAL_SPLIT,treePanel,
                                        editPanel);
        spane.setContinuousLayout(true);
        // The tree sits above the edit panel, with the divider starting 465 pixels from the top.
        spane.setDividerLocation(465);

        this.setLayout(new BorderLayout());
        this.add(spane,BorderLayout.CENTER);



        JPanel infoPanel= new JPanel();
        infoPanel.setLayout(new BorderLayout());
        this.add(infoPanel,BorderLayout.SOUTH);

        // make info panel for schema file loading
        schemafileLoadInfoField = new JTextField("");
        schemafileLoadInfoField.setHorizontalAlignment(JTextField.CENTER);
        schemafileLoadInfoField.setEditable(false);
        infoPanel.add(schemafileLoadInfoField,BorderLayout.CENTER);

        // make info panel.
        infoField = new JTextField("");
        infoField.setHorizontalAlignment(JTextField.CENTER);
        // Read-only; the Update branch clears it before each attempt and writes the exception text
        // into it when the attempt fails.
        infoField.setEditable(false);
        infoPanel.add(infoField,BorderLayout.SOUTH);




        // make edit panel
        textBox=new JTextField("");
        textBox.setHorizontalAlignment(JTextField.CENTER);
        // Stays read-only until valueChanged selects a childless node. Update locks it again after
        // each attempt, so a new selection is needed before the next edit.
        textBox.setEditable(false);
        textBox.setVisible(true);
        editPanel.add(textBox,BorderLayout.CENTER);
        updateButton=new JButton("Update");
        updateButton.addActionListener(this);
        editPanel.add(updateButton,BorderLayout.EAST);
        updateButton.setEnabled(true);
        reloadButton=new JButton("Reload");
        reloadButton.addActionListener(this);
        editPanel.add(reloadButton,BorderLayout.WEST);
        reloadButton.setEnabled(true);
        saveButton=new JButton("Save");
        saveButton.addActionListener(this);
        editPanel.add(saveButton,BorderLayout.SOUTH);
        saveButton.setEnabled(true);
    }


    /**
     * Replaces the whole document and tree on each call, so a Reload discards tree labels set by
     * earlier Updates and shows what the statistics object now reports.
     */
    public void loadStats() {
        alvevelDebug.println("Evan: Loading stats");
        statsDoc = XmlUtil.createDocument();
        XPath xpath = XmlUtil.createXPath("/*");
        try {
            Element [] arrElement = statistics.getStats(statsDoc,xpath);
            // Each returned element is appended to the new document; if getStats throws, the
            // document stays empty.
            for (int i=0;i<arrElement.length;i++)
                statsDoc.appendChild(arrElement[i]);
        } catch (HyperCastStatsException e) {
            alvevelDebug.println("Evan: can not read statistics");
        }
        // Comment nodes are stripped before buildTree, so they never show up as leaves.
        XmlUtil.removeComments(statsDoc, statsDoc);

        //build tree
        root.removeAllChildren();
        // An empty document, for instance after a failed read, skips buildTree and leaves the root
        // alone.
        if (statsDoc.getFirstChild()!=null)
            buildTree(root,statsDoc.getFirstChild());
        // Tells the JTree the whole structure under root changed, so it redraws the rebuilt
        // children.
        model.nodeStructureChanged(root);

    }


    /**
     Event handling.
     **/

    public void actionPerformed(java.awt.event.ActionEvent e){
        if (e.getSource().equals(reloadButton)) {
            /** Reload the statistics. **/
          loadStats();
        } else if (e.getSource().equals(updateButton)) {
            /** Update the statistics. **/
            if (textBox.isEditable()){
                // Path runs from the tree root down to the edited leaf. The loop below stops one
                // short of the leaf, so the XPath ends at the leaf's parent element.
                TreeNode [] nodeList=selectedNode.getPath();
                //to xpath string
                String strXPath="";

                int nodeListId=1;
                int childId=1;
                // Each step appends a node's label and, when that node has same-named siblings,
                // its one-based position among them. Example: root > A > second of two B > text
                // gives /root/A/B[2]: at i=1 the first B raises childId to 2 and the target B
                // takes nodeListId 2, then i=2 appends B and [2].
                for (int i=0;i<(nodeList.length-1);i++) {
                    strXPath=strXPath+"/"+nodeList[i].toString();
                    if (childId>1)
                        strXPath=strXPath+"["+nodeListId+"]";
                    //get the position of the next path node among its same-named siblings
                    Enumeration enums=nodeList[i].children();
                    String selectedChildName=(String)((DefaultMutableTreeNode)nodeList[i+1]).getUserObject();
                    nodeListId=1;
                    childId=1;
                    while (enums.hasMoreElements()) {
                        DefaultMutableTreeNode o=(DefaultMutableTreeNode)enums.nextElement();
                        // nodeListId becomes one plus the number of same-named siblings before the
                        // target. childId keeps counting after it, so a duplicate name anywhere
                        // among the siblings adds the predicate.
                        if (o==nodeList[i+1]) {
                            nodeListId=childId;
                        } else {
                            String childName=(String)o.getUserObject();
                            if (childName.equals(selectedChildName))
                                childId++;
                        }
                    }
                }
                alvevelDebug.println(strXPath);
                textBox.setEditable(false);
                infoField.setText("");
                //set stats
                XPath xPathStat=XmlUtil.createXPath(strXPath);
                String xt=textBox.getText();
                // Nothing is sent when the text is unchanged.
                if (!xt.equals(selectedNode.toString())) {
                    try {
                        // The new value is wrapped in an element named after the leaf's parent,
                        // with & and < escaped so the text parses as character data. An empty
                        // value yields an empty element.
                        String eName=selectedNode.getParent().toString();
                        Document tempStatsDoc;
                        if (xt!="")
                            tempStatsDoc=XmlUtil.createDocumentFromString("<"+eName+">"+xt.replace("&","&amp;").replace("<","&lt;")+
                                                                          "</"+eName+">");
                        else
                            tempStatsDoc=XmlUtil.createDocumentFromString("<"+eName+"/>");


                        if (tempStatsDoc.getChildNodes().getLength()>0) {
                            alvevelDebug.println(((Element)tempStatsDoc.getChildNodes().
                                                item(0)).toString());
                            // The replacement element goes to the statistics object at the built
                            // XPath. The tree label changes only after this call returns, so a
                            // failing setStats leaves the tree as it was.
                            statistics.setStats(tempStatsDoc,xPathStat,(Element)tempStatsDoc.
                                                getChildNodes().item(0));
                            selectedNode.setUserObject(xt);
                            ((DefaultTreeModel)tree.getModel()).reload(selectedNode);
                        }
                    } catch (Exception e1) {
                        alvevelDebug.println(e1.toString());
                        infoField.setText(e1.toString());
                    }
                }

            }
        } else if (e.getSource().equals(saveButton)) {
            /** Save the statistics to a file. **/
          String filepath= getFileName();
          if (filepath!=null) {
            filepath=filepath.trim();
            // Case-insensitive check, so "data.XML" keeps its name while "data" becomes
            // "data.xml".
            if (!filepath.toLowerCase().endsWith(".xml"))
              filepath+=".xml";
            // The stream is closed by try-with-resources even when writeXml fails; failures are
            // only logged.
            try (FileOutputStream fos=new FileOutputStream(filepath)) {
              XmlUtil.writeXml(statsDoc,fos);
            } catch (Exception e1) {
              alvevelDebug.errorln("Error when saving statistics to file: "+filepath); 
            }
          }
        }
    }

    /**
       Build a tree based on the XML tree.
     **/

    public void buildTree(DefaultMutableTreeNode theRoot, Node xmlNode){
        // Children whose DOM name starts with '#' (text, CDATA and similar) become leaves labelled
        // with their value. All other children are labelled with their node name and walked
        // recursively. Attributes are not read, so they never appear in the tree.
        NodeList childList=  xmlNode.getChildNodes();
        for (int i=0;i< childList.getLength();i++){
            if (childList.item(i).getNodeName().charAt(0)!='#') {
                DefaultMutableTreeNode newNode =
                    new DefaultMutableTreeNode(childList.item(i).getNodeName());
                theRoot.add(newNode);
                buildTree(newNode,childList.item(i));
            } else
                theRoot.add(new DefaultMutableTreeNode(childList.item(i).getNodeValue()));
        }
    }

    /**
     * Only childless nodes become editable and are stored in selectedNode. Picking a node with
     * children clears and locks the box but keeps the previous selectedNode.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (tree.getLastSelectedPathComponent()!=null) {
            //got selected node
            if (((DefaultMutableTreeNode)tree.getLastSelectedPathComponent()).
                getChildCount()==0) {
                selectedNode=(DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                textBox.setEditable(true);
                textBox.setText(tree.getLastSelectedPathComponent().toString());
            } else {
                textBox.setEditable(false);
                textBox.setText("");
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent arg0) {
    }
    public void mouseExited(MouseEvent arg0) {
    }
    public void mousePressed(MouseEvent arg0) {
    }
    public void mouseReleased(MouseEvent arg0) {
    }



    /**
     * Make a document from a JTree;
     * @param theJTree the tree.
     * @return the generated document
     */
    private Document createDocument(JTree theJTree){
        // Starts the recursive conversion at the model's root, which becomes the document element.
        DefaultMutableTreeNode theRoot =(DefaultMutableTreeNode)
            ((DefaultTreeModel)theJTree.getModel()).getRoot();
        Document xmlDocument=XmlUtil.createDocument();
        xmlDocument.appendChild((Element)CreateSubXmlTreeFromJTree(xmlDocument,
            theJTree,theRoot));

        return xmlDocument;
    }

    /**
     * Make a sub XML document from a JTree;
     *@param theJTree the tree.
     *@return the generated node
     */
    private Node CreateSubXmlTreeFromJTree(Document theDoc, JTree theJTree,
                                           DefaultMutableTreeNode theRoot){
        // Nodes without children become text nodes holding their label. A node the model does not
        // report as a leaf becomes an element named by its label, with its children converted in
        // order.
        DefaultTreeModel defaultTreeModel=(DefaultTreeModel)theJTree.getModel();
        if (defaultTreeModel.isLeaf(theRoot)){
            if (theRoot.getChildCount()==0)
                return theDoc.createTextNode(theRoot.toString());
            else
                return theDoc.createElement(theRoot.toString());
        } else{
            Element elem = theDoc.createElement(theRoot.toString());
            for (int i=0;i<theRoot.getChildCount();i++)
                elem.appendChild(CreateSubXmlTreeFromJTree(theDoc,theJTree,
                    (DefaultMutableTreeNode)theRoot.getChildAt(i)));
            return elem;
        }
    }

    private String getFileName() {
      // Blocks until the user picks a file or cancels. A cancel leaves getFile null, so the method
      // returns null and the Save branch writes nothing.
      FileDialog fileDialog=new FileDialog(parent,"Save File",FileDialog.SAVE);
      fileDialog.show();
      String strPath;
      if (fileDialog.getFile()==null) strPath=null;
      else
        strPath=fileDialog.getDirectory()+fileDialog.getFile();
      fileDialog.dispose();
      return strPath;
    }
}
