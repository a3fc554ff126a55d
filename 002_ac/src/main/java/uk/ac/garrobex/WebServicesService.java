/*
 * Declares the AddItem port lookup, either by the configured address or by an explicit URL.
 */
package uk.ac.garrobex;

import javax.xml.rpc.ServiceException;

public interface WebServicesService extends javax.xml.rpc.Service {
    public java.lang.String getAddItemAddress();

	public WebServices getAddItem() throws ServiceException;

    public WebServices getAddItem(java.net.URL portAddress);
}
