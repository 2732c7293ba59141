package alvevel;

import alvevel.event.SimEventMsg;

/**
 * Implement this class to be able to register for callbacks with the MAC once a message has transmitted successfully
 */
interface MAC_Callback {
    
    /*
     * Called from the MAC once a message has been successfully sent
     * param msg message that has been sent
     */
    public void messageSentFromMAC(SimEventMsg msg); 
    /*
     * Called from the MAC once a message has been successfully received
     * param msg message that has been received
     */
    public void messageReceivedToMAC(SimEventMsg msg);

}
