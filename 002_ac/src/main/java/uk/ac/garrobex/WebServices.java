/*
 * Declares the AddItem SOAP operations: upload an item's metadata and files, and fetch the handle
 * of a stored item.
 */
package uk.ac.garrobex;

import java.io.File;

public interface WebServices {
    public AddItemResponse addItem(String arg0, String[] arg1, File[] arg2, String arg3, java.util.Calendar arg4, String arg5, String arg6) throws java.rmi.RemoteException;
    public String getHandles(java.lang.String arg0, java.util.Calendar arg1, java.lang.String arg2, java.lang.String arg3) throws java.rmi.RemoteException;
}
