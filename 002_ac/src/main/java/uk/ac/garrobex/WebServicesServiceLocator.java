/*
 * An Axis service locator that builds SOAP stubs for the single AddItem port of the urn:AddItem
 * WebServicesService. The endpoint address is mutable state: setAddItemEndpointAddress or
 * setEndpointAddress must be called before getAddItem or getPort. Those methods turn the address
 * into a URL and bind a new stub named after the WSDD service name. Each lookup creates a new
 * stub, and only the set of port names is built once and kept.
 */
package uk.ac.garrobex;

public class WebServicesServiceLocator extends org.apache.axis.client.Service implements WebServicesService {

    public WebServicesServiceLocator() {
    }


    public WebServicesServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public WebServicesServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for AddItem
    private java.lang.String AddItem_address;

    public java.lang.String getAddItemAddress() {
        return AddItem_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String AddItemWSDDServiceName = "AddItem";

    public java.lang.String getAddItemWSDDServiceName() {
        return AddItemWSDDServiceName;
    }

    public void setAddItemWSDDServiceName(java.lang.String name) {
        AddItemWSDDServiceName = name;
    }

    public WebServices getAddItem() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // An address that cannot be parsed is rethrown as a ServiceException, so callers only
            // see that exception type.
            endpoint = new java.net.URL(AddItem_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getAddItem(endpoint);
    }

    public WebServices getAddItem(java.net.URL portAddress) {
        try {
            // A failure while building the stub returns null instead of throwing, so callers must
            // check the result.
            AddItemSoapBindingStub _stub = new AddItemSoapBindingStub(portAddress, this);
            _stub.setPortName(getAddItemWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setAddItemEndpointAddress(java.lang.String address) {
        AddItem_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches WebServices or any subinterface of it; any other type falls through to the
            // exception below.
            if (WebServices.class.isAssignableFrom(serviceEndpointInterface)) {
                AddItemSoapBindingStub _stub = new AddItemSoapBindingStub(new java.net.URL(AddItem_address), this);
                _stub.setPortName(getAddItemWSDDServiceName());
                return (java.rmi.Remote) _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Without a port name, the lookup goes by interface only.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        if ("AddItem".equals(inputPortName)) {
            return (java.rmi.Remote) getAddItem();
        }
        else  {
            // Any other port name still gets the AddItem stub when the interface matches,
            // relabelled with the requested name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("urn:AddItem", "WebServicesService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built on first use and reused after that; it holds one entry.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:AddItem", "AddItem"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {

// Only the AddItem port name is accepted, and the comparison is exact and case-sensitive.
if ("AddItem".equals(portName)) {
    setAddItemEndpointAddress(address);
}
else
{ // Unknown Port Name
    throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
}
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part of the name is compared, so the namespace is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
