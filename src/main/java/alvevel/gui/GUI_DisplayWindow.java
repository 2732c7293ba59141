package alvevel.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import alvevel.I_ProtocolInterface;
import alvevel.PhyNodeProp;
import alvevel.PhysicalNetwork;
import alvevel.PhysicalNode;
import alvevel.SimConfig;
import alvevel.SimEventProcessor;
import alvevel.WiredEdge;
import alvevel.XYAddress;
import alvevel.event.SimEvent;
import alvevel.event.SimEventMsg;
import alvevel.gateway.AlvevelGateway;

//--------------------------
// It draws the contents of a AlvevelOverlay object
//------------------
// When the user drags the mouse over the display panel, we need to
// store the location at which this activity started in order to know the
// relative offset into the list element on which the user is working.
// These fields capture the spatial location associated with the mouse
// activity.
/**
 * GUI兼DISPLAY原件
 */
public class GUI_DisplayWindow extends Panel implements MouseMotionListener, MouseListener, ActionListener
{
    // Class constants
    static final int EDIT_ARROW = 0;
    static final int EDIT_NODE = 1;
    static final int EDIT_DENODE = 2;
    static final int EDIT_LINE = 3;
    static final int EDIT_DELINE = 4;
    static final int EDIT_START = 5;
    static final int EDIT_TREE = 6;
    static final int EDIT_SRC = 7;
    static final int EDIT_DST = 8;
    static final int EDIT_MOVE = 9;

    int node_type = NODE_STATIC_WIRED;
    static final int NODE_STATIC_WIRED = 0; // static wired nodes
    static final int NODE_STATIC_WIRELESS = 1; // static wireless node
    static final int NODE_STATIC_BOTH = 2; // static node that is both, wired and wireless
    static final int NODE_MOBILE_WIRELESS = 3; // mobile wireless node
    boolean appendSelectedNode;

    // current window mode; all window events will be passed to this
    // mouse listener
    String mobilityMode;
    MouseAdapter current_listener;
    int edit_mode;

    // the display window is rendered at a particular scale and with
    // a specified set of pixel offsets
    float scale;
    int viewX;
    int viewY;

    // pop-up menus for editing modes
    PopupMenu pm_edit;
    MenuItem[] mi_sim;
    MenuItem[] mi_protocol;

    // This flag indicates that the display updates have been turned
    // off by the user
    boolean display_on;

    // These flags control which elements of the information is displayed
    boolean display_logical;
    boolean display_physical;
    boolean display_node_labels; // i.e., names
    boolean display_messages;
    boolean display_message_labels;
    boolean display_multicast;
    boolean display_wirelessrange;

    // Objects
    GUI the_gui;
    static Font nodeFont = new Font("Helvetica", Font.PLAIN, 10);
    Font time_font = new Font("Helvetica", Font.BOLD, 14);

    // multicast tree drawing
    PhysicalNode multicastRoot;

    // routing configuration
    PhysicalNode routeSrc;
    PhysicalNode routeDst;

    // This is used for buffering graphics and updates are performed
    // by painting way from the visible screen and then copying the
    // new background in to the graphics display.
    private Image offScreenBuffer;
    private Graphics offGraphics;

    // Scratch fields used to keep track of where the mouse
    // was when the user mouse button was pressed when editing
    // the display.
    Point arrowStart;
    Point arrowEnd;
    PhysicalNode lineStart;
    Point linePrev;

    /**
     * 建構子
     *
     * @param the_gui GUI物件
     */
    public GUI_DisplayWindow(GUI the_gui)
    {
        edit_mode = EDIT_ARROW;
        node_type = NODE_STATIC_WIRELESS;
        scale = 1.0f;
        mobilityMode = "Linear Motion";

        // record:GUI拜訪物件
        this.the_gui = the_gui;

        // set display show defaults:預設全開
        display_on = true;
        display_logical = true;
        display_physical = true;
        display_node_labels = true;
        display_messages = true;
        display_message_labels = true;
        display_multicast = true;
        display_wirelessrange = true;

        // display background:設定儀錶板背景色彩
        setBackground(GUI.dwColor);

        // deal with mouse listeners and motion listeners
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    //
    // NON-PUBLIC METHODS:重新繪圖
    //

    /**
     * This method is call as a result of invoking the repaint method of
     * the container.  The usual processing calls the paint method, however,
     * we save some computation here and only call paint indirectly through
     * an off-screen graphics object.
     */
    public void update(Graphics graphics)
    {
        // 設定初期畫布
        if (offScreenBuffer == null || offScreenBuffer.getWidth(this) != getSize().width || offScreenBuffer.getHeight(this) != getSize().height)
            offScreenBuffer = createImage(getSize().width, getSize().height);

        // 取得物件
        offGraphics = offScreenBuffer.getGraphics();

        // 套用
        paint(offGraphics);
        offGraphics.dispose();

        // 從螢幕繪製影象(影像來源 , x , y , 觀察者)
        graphics.drawImage(offScreenBuffer, 0, 0, this);
    }

    //==============
    // 開始繪圖
    //==============
    /**
     * 實際上的繪圖函式 , 在首次運行時透過updae()來呼叫
     */
    public void paint(Graphics graphics)
    {
        // 取得dw空間
        Dimension size = getSize();

        //=======================
        //設置底部資訊
        //=======================
        // 設置背景色彩(為顯示區深藍色)
        graphics.setColor(GUI.dwColor);
        // 設定background(目的在清空畫面)
        graphics.fillRect(0, 0, size.width, size.height);
        // 設定為黑色線條(畫邊際線)
        graphics.setColor(Color.black);
        // 畫出四邊線框
        graphics.drawLine(0, 0, 0, size.height - 1);
        graphics.drawLine(0, 0, size.width - 1, 0);
        graphics.drawLine(size.width - 1, 0, size.width - 1, size.height - 1);
        graphics.drawLine(0, size.height - 1, size.width - 1, size.height - 1);

        //=======================
        // 處理顯示(虛自動)邏輯
        //======================
        if (!display_on) {
            // 儀錶板關閉,顯示時間 , 節點數量 , 葉子數量
            String strings[] = new String[4];
            PhysicalNetwork network = the_gui.getOverlay();
            // 時間資訊
            strings[0] = "Time = " + Float.toString(SimEventProcessor.getSimTime() / 1000000.0f);
            // 顯示目前總節點數
            strings[1] = "" + network.nodes.size() + " nodes";
            // 顯示目前總葉子節點
            strings[2] = "" + network.getNumOfLeaf() + " leaves";
            // 顯示儀錶板關閉
            strings[3] = "Display is OFF";
            graphics.setFont(time_font);
            drawStringArray(strings, 4, 4, graphics, graphics.getFontMetrics());
            return;
        }

        //===============================
        // 繪行圖像
        //==============================
        // 繪製實體邊的線
        if (display_physical)
            paint_physical_edges(graphics);
        // 繪製邏輯邊的線
        if (display_logical)
            paint_logical_edges(graphics);
        // 繪製地點 ...
        paint_nodes(graphics);
        // 帶出名稱 名稱
        if (display_node_labels)
            paint_nodes_name(graphics);
        // 繪製激射訊號
        if (display_messages)
            paint_messages(graphics);
        // 繪製激射訊號文字
        if (display_message_labels)
            paint_message_labels(graphics);

        //===============================
        // 繪製area文字
        //===============================

        graphics.setColor(Color.black);
        String strings[] = new String[2];
        PhysicalNetwork network = the_gui.getOverlay();
        // 繪製作用時間
        strings[0] = "Time = " + Float.toString(network.simTime() / 1000000.0f);
        // 繪製總節點數
        strings[1] = "" + network.nodes.size() + " nodes";
        graphics.setFont(time_font);
        drawStringArray(strings, 4, 4, graphics, graphics.getFontMetrics());

        //===================
        // 線的圖例
        //===================
        paint_legends(graphics);

        //===========================
        // 路徑與分散樹
        //===========================
        // 繪行multicast分散樹
        drawMulticastTree(graphics);
        // 繪行路徑解說
        drawRoute(graphics);

        // 繪行矩形選擇區
        if (win_select) {
            graphics.setColor(Color.RED);
            int x, x2, y, y2;

            /*
			 * draw select rectangle
			 */
            if (arrowStart.x < arrowEnd.x) {
                x = arrowStart.x;
                x2 = arrowEnd.x;
            }
            else {
                x = arrowEnd.x;
                x2 = arrowStart.x;
            }
            if (arrowStart.y < arrowEnd.y) {
                y = arrowStart.y;
                y2 = arrowEnd.y;
            }
            else {
                y = arrowEnd.y;
                y2 = arrowStart.y;
            }
            graphics.drawRect(x, y, x2 - x, y2 - y);
        }
    }

    //
    // This method draws the line legeng
    //所畫線的解說
    private void paint_legends(Graphics graphics)
    {
        Color textColor = Color.GRAY;
        int diff = 45;
        String legend[] = new String[2];
        legend[0] = "Static Wired";
        legend[1] = "Static Wireless";
        graphics.setFont(time_font);
        FontMetrics fontMetrics = graphics.getFontMetrics();

        // 節點類型的圖例; the legend nodes stand where they show on screen, whatever the view
        // add a static wired node in legend
        PhysicalNode legendNode = new PhysicalNode(new PhyNodeProp(((97.0f) + diff) / scale + viewX, 14.0f / scale + viewY, null, 0.0f, false, false),
                the_gui.getOverlay(), "legend");
        legendNode.wired_link = true;
        legendNode.wireless_link = false;
        drawPhyNode(graphics, legendNode);
        // add a static wireless node in legend
        legendNode.setAddress(new XYAddress(((97.0f) + diff) / scale + viewX, 33.0f / scale + viewY));
        legendNode.wired_link = false;
        legendNode.wireless_link = true;
        drawPhyNode(graphics, legendNode);
        graphics.setColor(textColor);
        drawStringArray(legend, (96 + 9) + diff, 4, graphics, fontMetrics);

        legend[0] = "Static Both";
        legend[1] = "Mobile Wireless";
        // add a node that is static both wired and wireless
        legendNode.setAddress(new XYAddress(((227.0f) + diff) / scale + viewX, 14.0f / scale + viewY));
        legendNode.wired_link = true;
        legendNode.wireless_link = true;
        drawPhyNode(graphics, legendNode);
        // add a node that is mobile and wireless
        legendNode.setAddress(new XYAddress(((227.0f) + diff) / scale + viewX, 33.0f / scale + viewY));
        legendNode.wired_link = false;
        legendNode.wireless_link = true;
        // Setting a mobility mode makes drawPhyNode colour this last entry as a mobile node. The
        // node is created anew on every paint, so the setting does not carry over.
        legendNode.setMobility("Linear Motion");
        drawPhyNode(graphics, legendNode);
        graphics.setColor(textColor);
        drawStringArray(legend, (226 + 9) + diff, 4, graphics, fontMetrics);

        // add 線解說
        //圖例中實體線及邏輯線的圖例
        graphics.setColor(PhysicalNetwork.phyEdgeColor);
        graphics.drawLine((358 + diff), 14, (380 + diff), 14);
        graphics.setColor(Color.yellow);
        int logwidth = 2;
        for (int i = 0; i < logwidth; i++) {
            graphics.drawLine((358 + diff), 33 + i, (380 + diff), 33 + i);
        }

        legend[0] = "Physical Link";
        legend[1] = "Logical Link";
        graphics.setColor(textColor);
        drawStringArray(legend, (380 + 5) + diff, 4, graphics, fontMetrics);

        // 圖中網供範圍的圖例
        // add information about wireless range
        graphics.setColor(Color.blue);
        graphics.drawLine((485 + diff), 14, (int) (485 + diff + (10.0f) * scale), 14);
        graphics.drawLine((485 + diff), 10, (485 + diff), 14);
        graphics.drawLine((int) (485 + diff + (10.0f) * scale), 10, (int) (485 + diff + (10.0f) * scale), 14);
        graphics.drawLine((485 + diff), 33, 485 + diff + (int) ((100.0f) * scale), 33);
        int interval = 10;
        // Tick marks fall every 10 units up to 100, scaled by the zoom. At scale 2 the whole bar
        // is 200 pixels long with ticks every 20 pixels.
        for (int i = 0; i <= 100.0f; i += interval) {
            graphics.drawLine((int) (485 + diff + i * scale), 29,
                    (int) (485 + diff + i * scale), 33);
        }

        legend[0] = interval + " meters";
        legend[1] = "Wireless Range (100.0m)";
        graphics.setColor(textColor);
        drawStringArray(legend, (485 + diff + 5) + (int) (100.0f * scale), 4, graphics, fontMetrics);
    }


    /*
     * This is a thread to help to show popup menu delayedly
     */
    class DelayedPopupShower extends Thread
    {
        public void run()
        {
            try {
                Thread.sleep(200);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The flag is checked and cleared here so that a newer press or release can withdraw
            // the pending menu.
            if (showPopup) {
                showPopup = false;
                pm_edit.show(GUI_DisplayWindow.this, popupPoint.x, popupPoint.y);
                repaint();
            }
        }
    }

    /**
     * The first baseline sits one ascent below y so the text top aligns with y. Each further
     * string goes one font height lower.
     */
    private void drawStringArray(String[] array, int x, int y, Graphics graphics, FontMetrics fontMetrics)
    {
        int top = y + fontMetrics.getAscent();
        for (int i = 0; i < array.length; ++i) {
            graphics.drawString(array[i], x, top);
            top += fontMetrics.getHeight();
        }
    }

    //=============
    // 繪製激射訊號圖例
    // 將節點亮起
    //=============
    private void paint_messages(Graphics graphics)
    {
        // 取得overlay物件
        PhysicalNetwork network = the_gui.getOverlay();
        // 取得pendingEvent列表
        Enumeration pendingEvent = network.getPendingEvent();

        //========================
        // 利用pendingEvent作逐一動畫
        //========================
        while (pendingEvent.hasMoreElements()) {
            SimEvent e = (SimEvent) pendingEvent.nextElement();
            // 逐步取出pendingEvent被標記的SimEventMsg.Sending_EVENT
            if (e.eventType() != 1)
                continue;
            SimEventMsg msg = (SimEventMsg) e;
            // 取得送訊結點
            XYAddress addr1 = msg.getSender().getAddress();
            //=======================
            // 處理broadcast的反映光源
            //=======================
            if (msg.getNextHop() == null) {
                // broadcast
                // 產生廣佈式的圖形光
                Point p = scaleToPoint(addr1);
                graphics.setColor(Color.green);
                int r = (int) (msg.getSender().GetRadiusF() * scale);
                graphics.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
                continue;
            }

            // unicast
            XYAddress addr2 = msg.getNextHop().getAddress();
            // 訊號傳遞的百分比 (從 0.0~1.0 , 100%~0%)
            float percent = ((msg.getTime() - network.simTime()) / 1000000.0f) * SimConfig.WIRE_PACKET_SPEED /
                    msg.getSender().getWiredDistanceTo(msg.getNextHop());

            // Events that are already past or not yet started are clamped to [0, 1] so the marker
            // stays on the segment between the two nodes.
            if (percent < 0.0f) percent = 0.0f;
            else if (percent > 1.0f) percent = 1.0f;

            // 產生點座標
            Point p = scaleToPoint(new XYAddress((int) (addr1.getX() * percent + addr2.getX() * (1.0f - percent)),
                    (int) (addr1.getY() * percent + addr2.getY() * (1.0f - percent))));

            // 畫出黑色方框
            graphics.setColor(GUI.packetColor);
            graphics.fillRect(p.x - 3, p.y - 3, 6, 6);
        }


        // 整合每個節點資訊
        Enumeration e = network.nodes.elements();
        while (e.hasMoreElements()) {
            // 取出當前節點
            PhysicalNode node = (PhysicalNode) e.nextElement();
            // 取出節點的所連接的所有實體邊的線
            Enumeration edgeEnum = node.physical_edges.elements();
            while (edgeEnum.hasMoreElements()) {
                // 取得邊的線
                WiredEdge edge = (WiredEdge) edgeEnum.nextElement();
                // Only the first queued message of each wired edge is animated.
                if (edge.msgs.size() == 0) continue; // 這一段應該等於是pendingevent的取樣

                SimEventMsg msg = (SimEventMsg) edge.msgs.getFirst();
                // get point here
                XYAddress addr1 = msg.getSender().getAddress();
                XYAddress addr2 = msg.getNextHop().getAddress();
                // endTime is the time still left before the edge finishes sending. The last
                // latency part of that window is not drawn. With endTime 500, latency 100 and
                // totalTime 800, percent is (500 - 100) / 800 = 0.5.
                long endTime = edge.finishSending - network.simTime();
                long totalTime = edge.getSendTime(msg);
                long latency = edge.getLatency();
                // Once only the latency part remains, nothing is drawn for this edge.
                if (endTime <= latency)
                    continue;
                // 0.0~1.0 (100%~0%)
                float percent = (float) (endTime - latency) / totalTime;
                if (percent < 0.0f) percent = 0.0f;
                else if (percent > 1.0f) percent = 1.0f;

                // 生成點座標
                Point p1 = scaleToPoint(new XYAddress((int) (addr1.getX() * percent + addr2.getX() * (1.0f - percent)),
                        (int) (addr1.getY() * percent + addr2.getY() * (1.0f - percent))));
                // The line runs from the sender to the interpolated point, so it grows toward the
                // next hop as percent falls.
                Point p2 = scaleToPoint(addr1);

                // 繪製線
                graphics.setColor(GUI.sendingColor);
                graphics.drawLine(p1.x, p1.y, p2.x, p2.y);
                graphics.drawString(msg.getMsgLabel(), p2.x + 15, p2.y + 1);
            }
        }
    }

    //
    // This method draws the lable of message in the movement simulation
    //
    private void paint_message_labels(Graphics graphics)
    {
        // 取得overlay物件
        PhysicalNetwork network = the_gui.getOverlay();
        // 取得pendingEvent列表
        Enumeration pendingEvent = network.getPendingEvent();
        //===========================
        // 逐一取出PendingEvent中的Msg作處理
        //===========================
        while (pendingEvent.hasMoreElements()) {
            SimEvent e = (SimEvent) pendingEvent.nextElement();
            if (e.eventType() != 1) continue;
            SimEventMsg msg = (SimEventMsg) e;
            // get point here
            XYAddress addr1 = msg.getSender().getAddress();
            if (msg.getNextHop() == null) {
                // broadcast
                Point p = scaleToPoint(addr1);
                graphics.setColor(Color.green);
                graphics.drawString(msg.getMsgLabel(), p.x + 15, p.y + 1);
                continue;
            }

            // unicast
            XYAddress addr2 = msg.getNextHop().getAddress();
            float percent = ((msg.getTime() - network.simTime()) / 1000000.0f) * SimConfig.WIRE_PACKET_SPEED /
                    msg.getSender().getWiredDistanceTo(msg.getNextHop());

            if (percent < 0.0f) percent = 0.0f;
            else if (percent > 1.0f) percent = 1.0f;

            Point p = scaleToPoint(new XYAddress((int) (addr1.getX() * percent + addr2.getX() * (1.0f - percent)),
                    (int) (addr1.getY() * percent + addr2.getY() * (1.0f - percent))));

            graphics.setColor(GUI.packetColor);

            graphics.drawString(msg.getMsgLabel(), p.x + 6 + 1, p.y + 6 + 1);
        }
    }

    //
    // Return true if the input point is not inside the panel
    //
    private boolean outsidePanel(Point point)
    {
        Dimension size = getSize();
        // A point exactly on the right or bottom edge still counts as inside.
        return (point.x < 0 || point.y < 0 || point.x > size.width || point.y > size.height);
    }

    //
    // This method draws the names of nodes next to the nodes.
    //
    private void paint_nodes_name(Graphics graphics)
    {
        Dimension size = getSize();
        PhysicalNode node;
        for (int i = 0; i < the_gui.getOverlay().getPhyNodes().size(); i++) {
            node = (PhysicalNode) the_gui.getOverlay().getPhyNodes().elementAt(i);
            if (null != node.getProtocol()) {
                Point point = scaleToPoint(node.getAddress());
                if (outsidePanel(point)) continue;
                graphics.setFont(nodeFont);
                graphics.setColor(Color.black);
                graphics.drawString(node.getProtocol().getName(), point.x, point.y + 14);
            }
        }
    }

    //
    // This method will draw a grey circle indicating the range of the
    // wireless network at the given node.
    //
    private void paint_wireless_range(Graphics graphics, PhysicalNode node)
    {
        graphics.setColor(Color.lightGray);
        Point point = scaleToPoint(node.getAddress());
        // This value is the diameter, not the radius: twice the node radius times the zoom. A
        // radius of 100 at scale 0.5 gives a 100-pixel circle, which is offset by half of that to
        // centre it.
        int radius = (int) (node.GetRadiusF() * 2.0f * scale);
        graphics.drawOval(point.x - radius / 2, point.y - radius / 2, radius, radius);
    }

    //====================
    // 節點繪圖 (將光繪與邊繪區分) :注意this.scaleToPoint()
    //====================
    /**
     * 繪行網路上所有在結點集合中的物件
     */
    private void paint_nodes(Graphics graphics)
    {
        //伸縮
        float shapeScale = 1.7f;
        // 建立一個節點列舉器
        Enumeration en = the_gui.getOverlay().getPhyNodes().elements();
        while (en.hasMoreElements()) {
            // 取出當前節點
            PhysicalNode node = (PhysicalNode) en.nextElement();
            // 將其轉為方便繪圖的邊際空間
            Point point = scaleToPoint(node.getAddress());

            // 如果部在顯示器內 ... 跳過繪製
            if (outsidePanel(point)) continue;

            //======================
            // 繪製網路覆蓋
            //======================
            if (display_wirelessrange)
                if (node.wireless_link)
                    paint_wireless_range(graphics, node);

            //======================
            // 繪出網路節點
            //======================
            if (node.getProtocol() == null) {
                // just draw base node
                drawPhyNode(graphics, node);
            }
            else {
                I_ProtocolInterface protocol = node.getProtocol();
                graphics.setColor(protocol.getColor());
                // The checks run in this order, so routing destination beats routing source, which
                // beats multicast root, when a node plays more than one role.
                if (node == multicastRoot)
                    graphics.setColor(Color.cyan);
                if (node == routeSrc)
                    graphics.setColor(Color.cyan);
                if (node == routeDst)
                    graphics.setColor(Color.blue);
                //  繪製圓型接點
                if (protocol.getShape() == 0)
                    graphics.fillOval(point.x - 6, point.y - (int) (4.0f * shapeScale), (int) (8.0f * shapeScale), (int) (8.0f * shapeScale));
                //  繪製方型接點
                else if (protocol.getShape() == 2)
                    graphics.fillRect(point.x - (int) (4.0f * shapeScale), point.y - 4, (int) (8.0f * shapeScale), (int) (8.0f * shapeScale));
                //  繪製三角型接點 (可以參考圓形 , 那裡面有畫圓型的公式)
                else if (protocol.getShape() == 1) {
                    int xpoint[] = new int[3];
                    int ypoint[] = new int[3];
                    xpoint[0] = point.x;
                    xpoint[1] = point.x - (int) (6.88 * shapeScale);
                    xpoint[2] = point.x + (int) (6.88 * shapeScale);
                    ypoint[0] = point.y - (int) (8.0f * shapeScale);
                    ypoint[1] = point.y + (int) (4.0f * shapeScale);
                    ypoint[2] = point.y + (int) (4.0f * shapeScale);
                    graphics.fillPolygon(xpoint, ypoint, 3);
                }

                // The base node glyph is drawn over the protocol shape, so the node type stays
                // visible inside it.
                drawPhyNode(graphics, node);
            }
            //  繪製結點被選到的限制範圍
            if (the_gui.getOverlay().isNodeSelected(node)) {
                graphics.setColor(Color.RED);
                int rad = 18;
                graphics.drawOval(point.x - rad / 2, point.y - rad / 2, rad, rad);
            }

        }
    }

    //
    // This method draw a physical node on panel
    //
    private void drawPhyNode(Graphics graphics, PhysicalNode node)
    {
        Point point = scaleToPoint(node.getAddress());
        // draw out mobile node
        if (node.isMobile())
            graphics.setColor(Color.blue);
        else
            graphics.setColor(PhysicalNetwork.phyNodeColor);

        // Wired-only nodes are circles and nodes that are both wired and wireless are squares.
        // Every other node, including one that is neither wired nor wireless, falls through to the
        // triangle.
        if (node.isWired() && !node.isWireless())
            // Static wired
            graphics.fillOval(point.x - 4, point.y - 4, 8, 8);

        else if (node.isWired() && node.isWireless()) {
            // Static both wired and wireless
            float rect_size = (float) ((8.0 * Math.sqrt(2.0)) / 2.0);
            graphics.fillRect((int) (point.x - rect_size / 2.0f), (int) (point.y - rect_size / 2.0f), ((int) rect_size) + 1, ((int) rect_size) + 1);
        }
        else {
            // Static wireless
            int[] xp = new int[3];
            int[] yp = new int[3];
            float rec_size = 8.0f;

            xp[0] = (int) (point.x - rec_size / 2.0f);
            yp[0] = (int) (point.y - rec_size / 2.0f) + 1;
            xp[1] = (int) (point.x + rec_size / 2.0f);
            yp[1] = (int) (point.y - rec_size / 2.0f) + 1;
            xp[2] = point.x;
            yp[2] = point.y + 4 + 1;
            graphics.fillPolygon(xp, yp, 3);
        }

    }

    /**
     * This method draws lines to indicate the logical edge relationship
     * between nodes.
     */
    private void paint_logical_edges(Graphics graphics)
    {
        Enumeration en = the_gui.getOverlay().active_nodes.elements();
        while (en.hasMoreElements()) {
            PhysicalNode node = (PhysicalNode) en.nextElement();

            // Display the associated logical edges
            Enumeration nodes = node.getProtocol().getLogicalNeighbor();
            Enumeration colors = node.getProtocol().getLogicalColor();
            Enumeration widths = node.getProtocol().getLogicalWidth();

            // A node that has external neighbours also gets a line to the first gateway node, if
            // there is any gateway.
            boolean isForward = node.getProtocol().getExternalNeighbors().size() > 0;

            while (nodes.hasMoreElements()) {
                PhysicalNode neighbor = (PhysicalNode) nodes.nextElement();

                Point p1 = scaleToPoint(node.getAddress());
                Point p2 = scaleToPoint(neighbor.getAddress());

                if (outsidePanel(p1) && outsidePanel(p2))
                    continue;

                // Each node draws only up to the midpoint of the link. A pair that list each other
                // therefore shows one full line, and a one-sided neighbour relation shows as a
                // half line.
                Point middle = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                graphics.setColor(Color.YELLOW);
                int dx, dy;
                dx = (p1.x - middle.x) > 0 ? (p1.x - middle.x) : (middle.x - p1.x);
                dy = (p1.y - middle.y) > 0 ? (p1.y - middle.y) : (middle.y - p1.y);
                int breadth = 2;
                // The 2-pixel thickness is stacked across the dominant direction. Mostly
                // horizontal links are widened in y and steep ones in x, with offsets -1 and 0.
                if (dx > dy) {
                    for (int i = 0; i < breadth; i++)
                        graphics.drawLine(p1.x, p1.y - breadth / 2 + i, middle.x, middle.y - breadth / 2 + i);
                }
                else {
                    for (int i = 0; i < breadth; i++)
                        graphics.drawLine(p1.x - breadth / 2 + i, p1.y, middle.x - breadth / 2 + i, middle.y);
                }

            }

            // now we try forward message to gateway
            if (isForward) {
                if (the_gui.getOverlay().gateway_nodes.size() > 0) {
                    Point p = scaleToPoint(((PhysicalNode) the_gui.getOverlay().gateway_nodes.get(0)).getAddress());
                    Point p1 = scaleToPoint(node.getAddress());

                    graphics.setColor(AlvevelGateway.EXTERNAL_EDGE_COLOR);
                    graphics.drawLine(p1.x, p1.y, p.x, p.y);
                }
            }

        }

    }

    /**
     * This method draws lines for the wired physical edges between nodes.
     */
    private void paint_physical_edges(Graphics graphics)
    {
        Color phyEdgeColor = PhysicalNetwork.phyEdgeColor;

        Enumeration en = the_gui.simulation.network.edges.elements();
        while (en.hasMoreElements()) {
            WiredEdge edge = (WiredEdge) en.nextElement();
            PhysicalNode node = edge.dstNode;
            Point p1 = scaleToPoint(edge.srcNode.getAddress());
            Point p2 = scaleToPoint(node.getAddress());
            if (outsidePanel(p1) && outsidePanel(p2))
                continue;
            graphics.setColor(phyEdgeColor);
            graphics.drawLine(p1.x, p1.y, p2.x, p2.y);
        }

    }

    //
    // This method draws circles around nodes that are transmitting,
    // indicating the extent of each wireless transmission.
    //
    private void paint_physical_transmission(Graphics graphics)
    {
        // draw sending circle
        Enumeration enumr = the_gui.getOverlay().getPendingEvent();
        while (enumr.hasMoreElements()) {
            SimEvent e = (SimEvent) enumr.nextElement();
            if (e.eventType() != 1) continue;
            SimEventMsg msg = (SimEventMsg) e;
            Point p = scaleToPoint(msg.getSender().getAddress());
            graphics.setColor(Color.red);
            int r = (int) (msg.getSender().GetRadiusF() / scale);
            graphics.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);

        }

    }

    //
    // These methods toggle the display of physical and logical edges
    //
    public final void setDisplayOn(boolean toggleState)
    {
        // This toggle does not call repaint, so it takes effect on the next repaint.
        display_on = toggleState;
    }

    public final void setDisplayLogical(boolean toggleState)
    {
        display_logical = toggleState;
        repaint();
    }

    public final void setDisplayPhysical(boolean toggleState)
    {
        display_physical = toggleState;
        repaint();
    }

    public final void setDisplayMessages(boolean toggleState)
    {
        display_messages = toggleState;
        repaint();
    }

    public final void setDisplayMessageLabels(boolean toggleState)
    {
        display_message_labels = toggleState;
        repaint();
    }

    public final void setDisplayNodeLabels(boolean toggleState)
    {
        display_node_labels = toggleState;
        repaint();
    }

    public final void setDisplayMulticast(boolean toggleState)
    {
        display_multicast = toggleState;
        repaint();
    }

    public final void setDisplayWirelessRange(boolean toggleState)
    {
        display_wirelessrange = toggleState;
        repaint();
    }

    /**
     * This method draws routing solution.
     */
    private void drawRoute(Graphics graphics)
    {
        PhysicalNode source = routeSrc;
        PhysicalNode destination = routeDst;
        PhysicalNetwork network = the_gui.getOverlay();

        if (source == null || destination == null)
            return;
        if (!network.active_nodes.contains(source) || !network.active_nodes.contains(destination))
            return;
        Color treeColor = Color.green;

        // The walk follows logical next hops from the source toward the destination. It stops when
        // there is no next hop, or when the next hop leads straight back to the node just left.
        PhysicalNode node = source;
        PhysicalNode nexthop = network.getLogicalNextHop(node, destination);

        while (nexthop != null) {

            Point p1 = scaleToPoint(nexthop.getAddress());
            Point p2 = scaleToPoint(node.getAddress());

            // hops entirely off screen are not drawn, but the walk goes on
            if (!outsidePanel(p1) || !outsidePanel(p2)) {
                graphics.setColor(treeColor);
                int dx, dy;
                dx = (p1.x - p2.x) > 0 ? (p1.x - p2.x) : (p2.x - p1.x);
                dy = (p1.y - p2.y) > 0 ? (p1.y - p2.y) : (p2.y - p1.y);
                // A breadth of 3 gives offsets -1, 0 and +1 around the hop line.
                int breadth = 3;
                if (dx > dy) {
                    for (int i = 0; i < breadth; i++)
                        graphics.drawLine(p1.x, p1.y - breadth / 2 + i, p2.x, p2.y - breadth / 2 + i);
                }
                else {
                    for (int i = 0; i < breadth; i++)
                        graphics.drawLine(p1.x - breadth / 2 + i, p1.y, p2.x - breadth / 2 + i, p2.y);
                }
            }

            PhysicalNode temp = node;
            node = nexthop;
            nexthop = network.getLogicalNextHop(node, destination);
            if (temp == nexthop)
                break;

        }

    }

    private void drawMulticastTree(Graphics graphics)
    {
        PhysicalNode root = multicastRoot;
        PhysicalNetwork network = the_gui.getOverlay();
        // A root that is not an active node, including no root at all, draws no tree.
        if (!network.active_nodes.contains(root))
            return;
        int count = 0;
        Color treeColor = Color.blue;
        // This is a breadth-first walk over an array sized to the active nodes. Because no node
        // can be enqueued past that bound, the walk always ends.
        PhysicalNode[] q = new PhysicalNode[network.active_nodes.size()];
        q[count++] = root;
        int head = 0;
        while (head != count) {
            PhysicalNode node = q[head++];
            // draw children here
            Enumeration enumr = node.getProtocol().getLogicalNeighbor();
            while (enumr.hasMoreElements()) {
                PhysicalNode child = (PhysicalNode) enumr.nextElement();

                // A neighbour counts as a child only when its own next hop toward the root is the
                // current node. That way, only edges that lie on the tree are followed.
                PhysicalNode next = network.getLogicalNextHop(child, root);
                if (next != node)
                    continue;
                if (count >= q.length)
                    break;
                // The child is enqueued before the visibility test, so branches that pass off
                // screen are still explored.
                q[count++] = child;
                Point p1 = scaleToPoint(node.getAddress());
                Point p2 = scaleToPoint(child.getAddress());
                if (outsidePanel(p1) && outsidePanel(p2))
                    continue;
                graphics.setColor(treeColor);
                int dx, dy;
                dx = (p1.x - p2.x) > 0 ? (p1.x - p2.x) : (p2.x - p1.x);
                dy = (p1.y - p2.y) > 0 ? (p1.y - p2.y) : (p2.y - p1.y);
                int breadth = 3;
                if (dx > dy) {
                    for (int i = 0; i < breadth; i++)
                        graphics.drawLine(p1.x, p1.y - breadth / 2 + i, p2.x, p2.y - breadth / 2 + i);
                }
                else {
                    for (int i = 0; i < breadth; i++)
                        graphics.drawLine(p1.x - breadth / 2 + i, p1.y, p2.x - breadth / 2 + i, p2.y);
                }

            }

        }
    }
    //------------------------------------------------------
    //------------ Event Handling Methods----------------
    //------------------------------------------------------

    /**
     * This method receives activity from the pull-down menu structure.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (mi_sim == null) return;
    }

    //
    // These fields are used to capture the state of the
    // the display window when the user performs drag
    // operations on the display panel.
    //拖動目標
    boolean dragging = false;
    //開始拖動
    boolean dragged = false;
    XYAddress dragStart;
    boolean selected = false;
    //矩形選擇區
    boolean win_select = false;
    XYAddress selectStart;
    XYAddress selectEnd;
    boolean showPopup;
    Point popupPoint;

    // Listener Methods: 作用面板主動器
    public void mousePressed(MouseEvent event)
    {
        // Find a node in the AlvevelOverlay object near this point
        PhysicalNode node = the_gui.getOverlay().findClosest(scaleToNode(event.getPoint()),
                (int) (DEFAULT_NEAR / scale));

        if (node != null) {
            // 節點 我的設計
            if (node.getProtocol() != null)
                the_gui.printWarning(node.getProtocol().getName());
        }
        selected = false;
        dragging = false;
        win_select = false;
        dragged = false;

        // Process pop-up menu activity
        int modifiers = event.getModifiers();
        // A right press returns before the selection is cleared, so the pop-up opened on release
        // acts on the current selection.
        if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
            return;
        }
        // DONT Add the activity to the current simulation and update window
        //不要取消所選
        if (edit_mode != EDIT_MOVE) {
            the_gui.getOverlay().setSelectedNode(null, false);
        }
        switch (edit_mode) {
            // Add or remove a node at a given point in the display panel
            //生成毛坯
            case EDIT_ARROW:
                // move the display panel with arrow
                arrowStart = event.getPoint();
                break;
            case EDIT_NODE:
                // # 傳回目標為有效不動作
                if (node != null)
                    return;
                if ((modifiers & InputEvent.BUTTON1_MASK) == 0) {
                    // do nothing if other than mouse left button clicked
                    return;
                }
                Graphics graphics = getGraphics();
                //生成結點
                Point point = event.getPoint();

                synchronized (the_gui.getOverlay()) {
                    XYAddress address = scaleToNode(point);
                    float v = 0;

                    try {
                        // If the speed field is empty or not a number, the new node keeps speed 0.
                        v = Float.parseFloat(the_gui.tf_speed.getText());
                    }
                    catch (Exception e) {
                        // 捕捉例舉
                    }
                    // Wired is set for the wired and both types, and wireless for every type
                    // except wired. Only the mobile type gets a mobility mode.
                    PhyNodeProp property = new PhyNodeProp(
                            address.getX(),
                            address.getY(),
                            (node_type == NODE_MOBILE_WIRELESS) ? mobilityMode : null,// 不為移動類方式
                            v,// 預設為0
                            (node_type == NODE_STATIC_WIRED || node_type == NODE_STATIC_BOTH),
                            (node_type != NODE_STATIC_WIRED));

                    node = the_gui.simulation.network.addNode(property);

                    // update two hashtables to mark physical adjacency
                    if (node.isMobile()) {
                        the_gui.simulation.network.hasMobileNode = true;
                    }
                    // Wireless adjacency is rebuilt after the node is added but before it is
                    // activated, so activation sees the node's neighbours.
                    the_gui.simulation.network.updateWirelessAdjacency();

                    the_gui.simulation.network.activateNode(node);

                    // A quick dot gives feedback at once. The full redraw follows through repaint.
                    graphics.setColor(PhysicalNetwork.phyNodeColor);
                    graphics.fillOval(point.x - 4, point.y - 4, 8, 8);
                    repaint();
                }
                break;

            //-----------------------------------------
            // Deactive the node at this point and redraw
            //結點不存在不作用,抽離網路/活動網路
            //-----------------------------------------
            case (EDIT_DENODE):
                if (node == null)
                    return;
                synchronized (the_gui.getOverlay()) {
                    // Active and gateway nodes must be deactivated before removal. If
                    // deactivateNode refuses, the node stays in the network.
                    if (the_gui.getOverlay().active_nodes.contains(node) ||
                            the_gui.getOverlay().gateway_nodes.contains(node)) {
                        if (!the_gui.simulation.network.deactivateNode(node))
                            break;//won't delete active node
                    }
                    the_gui.simulation.network.removeNode(node);
                }
                repaint();
                break;

            //====================
            // Begin adding an edge
            //連結線
            //====================
            case EDIT_LINE:
                if (node == null) return;
                lineStart = node;
                linePrev = event.getPoint(); // starting point for drawing line
                break;

            //====================
            // Delete an existing edge if one is near this point
            //刪除連結線
            //====================
            case EDIT_DELINE:
                PhysicalNode[] endPoints = new PhysicalNode[2];
                // findClosestLine fills endPoints with the two nodes of the edge it finds.
                if (the_gui.simulation.network.findClosestLine(scaleToNode(event.getPoint()),
                        (int) (DEFAULT_NEAR / scale), endPoints)) {
                    synchronized (the_gui.getOverlay()) {
                        the_gui.simulation.network.removeEdge(endPoints[0], endPoints[1]);
                    }
                    repaint();
                }
                break;

            case EDIT_START:
                if (node == null)
                    return;
                synchronized (the_gui.getOverlay()) {
                    if (!the_gui.getOverlay().active_nodes.contains(node) &&
                            !the_gui.getOverlay().gateway_nodes.contains(node))
                        the_gui.simulation.network.activateNode(node);
                    else
                        the_gui.simulation.network.deactivateNode(node);
                }
                repaint();
                break;
            case EDIT_TREE:
                // A click away from any node stores null, which clears the tree, the source or the
                // destination.
                multicastRoot = node;
                repaint();
                break;
            case EDIT_SRC:
                routeSrc = node;
                repaint();
                break;
            case EDIT_DST:
                routeDst = node;
                repaint();
                break;
            case EDIT_MOVE:
                // Pressing on an unselected node or on empty space sets a new selection, or adds
                // to it when appendSelectedNode is set. selected records this so the release does
                // not select again.
                if (node == null || !the_gui.getOverlay().isNodeSelected(node)) {
                    the_gui.getOverlay().setSelectedNode(node, appendSelectedNode);
                    selected = true;
                    repaint();
                }
                // An empty press starts a rubber-band rectangle and keeps it in both node units
                // and pixels. A press on a node starts moving every selected node.
                if (node == null) { // not dragging, draw a select rectangle
                    win_select = true;
                    selectStart = scaleToNode(event.getPoint());
                    selectEnd = selectStart;

                    arrowStart = event.getPoint();
                    arrowEnd = arrowStart;
                }
                else {
                    arrowStart = event.getPoint();
                    dragging = true;
                    dragged = false;
                    dragStart = scaleToNode(event.getPoint());
                }
                break;
            default:
                break;
        }
    }

    // when selecting multiple nodes, the dragging will work as well
    public void mouseDragged(MouseEvent event)
    {
        // DONT Process pop-up menu activity
        int modifiers = event.getModifiers();
        // Drags are handled only while the left button is held.
        if ((modifiers & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        // if dragging the background , move the view
        if (edit_mode == EDIT_ARROW) {
            Point tempPoint = event.getPoint();
            // Panning turns the pixel offset into node units. Dragging 20 pixels right at scale 2
            // lowers viewX by 10. arrowStart is moved each time so the next event only adds the
            // new part of the drag.
            setView((int) (viewX - (tempPoint.x - arrowStart.x) / scale),
                    (int) (viewY - (tempPoint.y - arrowStart.y) / scale));
            arrowStart = tempPoint;
            repaint();
        }
        //====================
        // Process drag-based activity in select/move mode
        //====================
        else if (edit_mode == EDIT_MOVE) {
            Point temp = event.getPoint();
            if (dragging) {
                dragged = true;
                PhysicalNode[] nodes = the_gui.getOverlay().getSelectedNodes();
                XYAddress currentPoint = scaleToNode(temp);

                for (int i = 0; i < nodes.length; i++) {
                    PhysicalNode cur = nodes[i];
                    XYAddress prev = cur.getAddress();
                    // Each selected node is moved by the drag offset since the last event, in node
                    // units. dragStart is then moved forward so the offsets do not add up twice.
                    cur.setAddress(new XYAddress(prev.getXF() + (currentPoint.getXF() - dragStart.getXF()),
                            prev.getYF() + (currentPoint.getYF() - dragStart.getYF())));
                    Vector phy_edges = cur.physical_edges;
                    for (int j = 0; j < phy_edges.size(); j++) {
                        WiredEdge edge = (WiredEdge) phy_edges.get(j);
                        PhysicalNode neighbor = edge.dstNode;
                        // Wired edges keep a stored length, so both this node's edge and the
                        // neighbour's edge back to it are set again after each move.
                        edge.setDistance(cur.getDirectDistanceTo(neighbor));
                        Vector toEdges = neighbor.physical_edges;
                        for (int k = 0; k < toEdges.size(); k++) {
                            WiredEdge toEdge = (WiredEdge) toEdges.get(k);
                            if (toEdge.dstNode == cur) {
                                toEdge.setDistance(neighbor.getDirectDistanceTo(cur));
                                break;
                            }
                        }
                    }
                    the_gui.getOverlay().updateWirelessAdjacency();
                }

                dragStart = currentPoint;

                repaint();
            }
            else if (win_select) {
                arrowEnd = temp;
                selectEnd = scaleToNode(temp);
                repaint();
            }
        }
        else if (edit_mode == EDIT_LINE) {
            if (lineStart == null) return;
            Graphics graphics = getGraphics();

            // We are in midst of a drag operation. Erase the current line
            // and draw a new line based on where the mouse was originally
            // pressed and current mouse position.
            Point point = event.getPoint();
            Point lineStartPoint = scaleToPoint(lineStart.getAddress());
            // In XOR mode, drawing the previous line again erases it, and the next call draws the
            // line to the current pointer.
            graphics.setXORMode(GUI.dwColor);
            graphics.drawLine(lineStartPoint.x, lineStartPoint.y, linePrev.x, linePrev.y);
            graphics.drawLine(lineStartPoint.x, lineStartPoint.y, point.x, point.y);
            graphics.dispose();
            linePrev = point;
        }
    }

    public void mouseReleased(MouseEvent event)
    {
        // Get new node in the AlvevelOverlay object near this point
        int modifiers = event.getModifiers();
        Point point = event.getPoint();
        PhysicalNode node = the_gui.getOverlay().findClosest(scaleToNode(point),
                (int) (DEFAULT_NEAR / scale));
        showPopup = false;
        dragging = false;

        // A right release returns before any left-button handling, whether or not it opens a menu.
        if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
            // process pop-up menu activity; X11 gives the pop-up trigger on the press, not here
            if (event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3) {
                if (node != null && !selected && !the_gui.getOverlay().isNodeSelected(node)) {
                    the_gui.getOverlay().setSelectedNode(node, appendSelectedNode);
                    repaint();
                }
                // for newing a node, we still should selecting nothing
                else if (node == null) {
                    the_gui.getOverlay().setSelectedNode(node, appendSelectedNode);
                    repaint();
                }
                // preparing the pop-up menu
                if (pm_edit != null)
                    remove(pm_edit);
                updatePopupMenu();
                add(pm_edit);

                // show popup after a small period of delay
                showPopup = true;
                popupPoint = point;
                repaint();
                new DelayedPopupShower().start();
            }
            return;
        }
        //====================
        // Process drag-based activity in select/move mode
        // 結點移動,佈幕拖曳,矩形選擇
        //====================
        if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
            if (edit_mode == EDIT_MOVE) {
                // A plain left click in move mode that neither selected on press, dragged, nor
                // drew a rectangle selects the node under the pointer. If there is none, it
                // selects nothing.
                if (!selected && !dragged && !win_select) {
                    dragged = false;
                    the_gui.getOverlay().setSelectedNode(node, appendSelectedNode);
                    repaint();
                }
                dragging = false;
                if (win_select) {
                    float x, x2, y, y2;
                    // The corners are put in order so that setSelectedNodes always gets the
                    // smaller corner first.
                    if (selectStart.x < selectEnd.x) {
                        x = selectStart.x;
                        x2 = selectEnd.x;
                    }
                    else {
                        x = selectEnd.x;
                        x2 = selectStart.x;
                    }
                    if (selectStart.y < selectEnd.y) {
                        y = selectStart.y;
                        y2 = selectEnd.y;
                    }
                    else {
                        y = selectEnd.y;
                        y2 = selectStart.y;
                    }
                    the_gui.getOverlay().setSelectedNodes(new XYAddress(x, y), new XYAddress(x2, y2), appendSelectedNode);
                    win_select = false;
                    repaint();
                }
                return;
            }
            //連結線
            if (edit_mode != EDIT_LINE) return;
            if (lineStart == null) return;
            if (node != null) {
                // add a new edge between node and lineStartNode.
                float distance = (lineStart.getAddress()).distanceTo(node.getAddress());
                synchronized (the_gui.getOverlay()) {
                    the_gui.getOverlay().addEdge(lineStart, node, distance);
                }
                repaint();

            }
            else {
                // we are canceling a drag (i.e., drawing an edge)
                Graphics graphics = getGraphics();
                // Redrawing the last rubber-band line in the background colour wipes it when the
                // release is not on a node.
                graphics.setColor(GUI.dwColor);
                Point lineStartPoint = scaleToPoint(lineStart.getAddress());
                graphics.drawLine(lineStartPoint.x, lineStartPoint.y, linePrev.x, linePrev.y);
                graphics.dispose();
            }
            // Clearing lineStart ends the line drag whether or not an edge was added.
            lineStart = null;
        }
    }

    private void updatePopupMenu()
    {
        pm_edit = the_gui.getOverlay().getMenus();
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    public void mouseExited(MouseEvent event)
    {
    }

    public void mouseClicked(MouseEvent event)
    {
    }

    public void mouseMoved(MouseEvent event)
    {
    }

    // This method will restore the state of the window to its initial
    // configuration.
    void reset()
    {
        restore();
    }


    void setMobileMode(String mode)
    {
        mobilityMode = mode;
    }

    // This method returns the current editing mode.
    int getEditMode()
    {
        return edit_mode;
    }

    // This method changes the type of node add on mouse clicks
    void setNodeType(int node_type)
    {
        this.node_type = node_type;
    }

    // This method will set the toggle that dictates how the user
    // can interact with the panel.
    void setEditMode(int mode)
    {
        // Only select/move mode keeps a selection across a mode change.
        if (mode != EDIT_MOVE) {
            the_gui.getOverlay().setSelectedNode(null, false);
        }
        if (mode == EDIT_MOVE) {
            the_gui.printWarning("Hold CTRL to select multiple nodes");
        }
        switch (mode) {

            case EDIT_MOVE:
            case EDIT_ARROW:
                setCursor(new Cursor(Cursor.HAND_CURSOR));
                break;
            default:
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                break;
        }

        // current state gives rise to a new edit mode
        edit_mode = mode;

        // clean up tree
        if (mode == EDIT_SRC || mode == EDIT_DST)
            multicastRoot = null;

        // clean up routing path
        if (mode == EDIT_TREE) {
            routeSrc = null;
            routeDst = null;
        }

    }

    //
    // This method will modify the scale of the display window without
    // modifying the offset of the origin.
    //
    public void scaleBy(float amount)
    {
        // Only scale changes. viewX and viewY are in node units, so the node at the top-left
        // corner stays in place.
        scale *= amount;

        the_gui.printWarning("scale:" + scale);
    }

    //--------------------------------------------------------------
    // Position and Scale Modification Routines
    //--------------------------------------------------------------

    //
    // This method will restore the display to the default position and
    // scale.
    //
    public void restore()
    {
        scale = 1.0f;
        viewX = 0;
        viewY = 0;
        the_gui.printWarning("scale:" + scale + "; viewX:" + viewX +
                "; viewY:" + viewY);
    }

    //
    // This method adjusts the scaling to fit the current set of nodes
    // and adjusts the view to center all the content in the current
    // display area.
    //
    void bestfit()
    {
        // Fewer than two nodes give no extent to fit, so the view is left as it is.
        if (the_gui.getOverlay().getPhyNodes().size() <= 1) {
            return;
        }
        Enumeration enumr = the_gui.getOverlay().getPhyNodes().elements();
        int max_x = Integer.MIN_VALUE;
        int max_y = Integer.MIN_VALUE;
        int min_x = Integer.MAX_VALUE;
        int min_y = Integer.MAX_VALUE;

        while (enumr.hasMoreElements()) {
            PhysicalNode n = (PhysicalNode) enumr.nextElement();
            XYAddress addr = n.getAddress();
            if (addr.getX() > max_x)
                max_x = addr.getX();
            if (addr.getY() > max_y)
                max_y = addr.getY();
            if (addr.getX() < min_x)
                min_x = addr.getX();
            if (addr.getY() < min_y)
                min_y = addr.getY();
        }

        // set scale
        Dimension size = getSize();
        double max_h = size.getHeight();
        double max_w = size.getWidth();

        // Subtract out a border to keep things centered on the
        // screen so that there is some space between the edge of the
        // desktop window and the range.
        int axis_border = 10;
        min_x -= axis_border;
        max_x += axis_border;
        min_y -= axis_border;
        max_y += axis_border;

        // shift nodes to fit frame
        viewX = min_x;
        viewY = min_y;

        // change coefficient
        double x_factor = max_w / (max_x - min_x);
        double y_factor = max_h / (max_y - min_y);

        // The smaller factor is used so that both axes fit. For an 800 by 600 panel and spans of
        // 400 by 200, the factors are 2 and 3, and scale becomes 2.
        if (x_factor > y_factor)
            scale = (float) (y_factor);
        else
            scale = (float) (x_factor);

        the_gui.printWarning("scale:" + scale + "; viewX:" + viewX +
                "; viewY:" + viewY);
    }

    //
    // This method repositions the origin relative to the display area
    // to (x,y).
    //
    void setView(int x, int y)
    {
        viewX = x;
        viewY = y;
    }

    //
    // This method converts the node position into a position on the
    // display panel.
    //
    Point scaleToPoint(XYAddress p)
    {
        // Node coordinates map to panel pixels as (address - view origin) * scale, cut toward
        // zero. With scale 2 and viewX 10, a node at x 60 lands on pixel 100. scaleToNode must
        // stay the exact inverse of this mapping.
        return new Point((int) ((p.getX() - viewX) * scale), (int) ((p.getY() - viewY) * scale));
    }

    //
    // This method converts a location on the display panel into a node
    // position.
    //
    XYAddress scaleToNode(Point p)
    {
        // This is the inverse of scaleToPoint: pixel / scale + view origin. With scale 2 and viewX
        // 10, pixel 100 maps back to x 60. Both results are truncated to int, so a round trip can
        // lose up to one unit.
        return new XYAddress((int) (p.x / scale + viewX), (int) (p.y / scale + viewY));
    }

    //
    // Distance in pixels within which a click picks a node or an edge
    //
    static final int DEFAULT_NEAR = 8;
}
