/*
 * Sends the two calls of the AddItem SOAP service through Axis. Each public method builds a fresh
 * Call from createCall, which copies the endpoint, timeout and port name held by the Stub and
 * registers the serializers for the response bean and the array types. The method then declares
 * its parameters in order and invokes with an argument array in that same order. addItem first
 * wraps each File in a DataHandler, so the files travel as attachments, not as encoded strings.
 */
package uk.ac.garrobex;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.encoding.XMLType;

/**
 * Axis 1.4 client of the repository's AddItem service (namespace urn:AddItem, RPC/encoded).
 * Operations addItem(arg0..arg6) and getHandles(arg0..arg3), parameters in the order of
 * WebServices. addItem sends the item's Dublin Core XML, the file names and the files themselves,
 * the files as SOAP attachments (an array of {http://xml.apache.org/xml-soap}DataHandler), and
 * reads back an {urn:AddItem}AddItemResponse bean (timestamp, dspaceId, message).
 */
public class AddItemSoapBindingStub extends org.apache.axis.client.Stub implements WebServices {

    /**
     * Every operation, the response bean and both array types are named in this one namespace.
     */
    private static final String NS = "urn:AddItem";
    private static final QName RESPONSE_TYPE = new QName(NS, "AddItemResponse");
    private static final QName STRING_ARRAY_TYPE = new QName(NS, "ArrayOf_xsd_string");
    private static final QName DATA_HANDLER_ARRAY_TYPE = new QName(NS, "ArrayOf_apachesoap_DataHandler");

    /**
     * With a null service an Axis client Service is created, so the stub works without a generated
     * locator; the URL becomes the endpoint for every later call.
     */
    public AddItemSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Makes a new Call per operation, so parameter lists added by one method never carry into the
     * next.
     */
    private org.apache.axis.client.Call createCall(String operation) throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            _call.setOperationName(new QName(NS, operation));
            _call.setEncodingStyle(Constants.URI_SOAP11_ENC);
            // Maps the response bean by its properties, so the reply's timestamp, dspaceId and
            // message elements fill the matching setters.
            _call.registerTypeMapping(AddItemResponse.class, RESPONSE_TYPE,
                    org.apache.axis.encoding.ser.BeanSerializerFactory.class,
                    org.apache.axis.encoding.ser.BeanDeserializerFactory.class);
            _call.registerTypeMapping(String[].class, STRING_ARRAY_TYPE,
                    org.apache.axis.encoding.ser.ArraySerializerFactory.class,
                    org.apache.axis.encoding.ser.ArrayDeserializerFactory.class);
            // Mapping DataHandler to the MIME type is what makes Axis send each file as an
            // attachment referenced from the array.
            _call.registerTypeMapping(javax.activation.DataHandler.class, Constants.MIME_DATA_HANDLER,
                    org.apache.axis.encoding.ser.JAFDataHandlerSerializerFactory.class,
                    org.apache.axis.encoding.ser.JAFDataHandlerDeserializerFactory.class);
            _call.registerTypeMapping(javax.activation.DataHandler[].class, DATA_HANDLER_ARRAY_TYPE,
                    org.apache.axis.encoding.ser.ArraySerializerFactory.class,
                    org.apache.axis.encoding.ser.ArrayDeserializerFactory.class);
            return _call;
        } catch (java.lang.Throwable _t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    public AddItemResponse addItem(String arg0, String[] arg1, java.io.File[] arg2, String arg3, java.util.Calendar arg4, String arg5, String arg6) throws java.rmi.RemoteException {
        // FileDataSource only points at the file; its bytes are read when the message is written,
        // so each file must still exist at invoke time.
        javax.activation.DataHandler[] files = new javax.activation.DataHandler[arg2.length];
        for (int i = 0; i < arg2.length; i++) {
            files[i] = new javax.activation.DataHandler(new javax.activation.FileDataSource(arg2[i]));
        }
        org.apache.axis.client.Call _call = createCall("addItem");
        _call.addParameter("arg0", XMLType.XSD_STRING, ParameterMode.IN);
        // The declared types must match the order of the values passed to invoke: names in arg1,
        // DataHandlers in arg2.
        _call.addParameter("arg1", STRING_ARRAY_TYPE, ParameterMode.IN);
        _call.addParameter("arg2", DATA_HANDLER_ARRAY_TYPE, ParameterMode.IN);
        _call.addParameter("arg3", XMLType.XSD_STRING, ParameterMode.IN);
        _call.addParameter("arg4", XMLType.XSD_DATETIME, ParameterMode.IN);
        _call.addParameter("arg5", XMLType.XSD_STRING, ParameterMode.IN);
        _call.addParameter("arg6", XMLType.XSD_STRING, ParameterMode.IN);
        _call.setReturnType(RESPONSE_TYPE, AddItemResponse.class);
        // The array passes the wrapped files, not the File objects given in arg2.
        return (AddItemResponse) _call.invoke(new Object[] {arg0, arg1, files, arg3, arg4, arg5, arg6});
    }

    public String getHandles(String arg0, java.util.Calendar arg1, String arg2, String arg3) throws java.rmi.RemoteException {
        org.apache.axis.client.Call _call = createCall("getHandles");
        _call.addParameter("arg0", XMLType.XSD_STRING, ParameterMode.IN);
        _call.addParameter("arg1", XMLType.XSD_DATETIME, ParameterMode.IN);
        _call.addParameter("arg2", XMLType.XSD_STRING, ParameterMode.IN);
        _call.addParameter("arg3", XMLType.XSD_STRING, ParameterMode.IN);
        // getHandles returns a plain xsd:string, so no bean mapping is needed for its reply.
        _call.setReturnType(XMLType.XSD_STRING, String.class);
        return (String) _call.invoke(new Object[] {arg0, arg1, arg2, arg3});
    }
}
