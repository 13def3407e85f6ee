/*
 * Client for the stock manager web service over Apache Axis 1. Each public method hands a static
 * OperationDesc and its arguments to invoke. invoke configures a fresh Call for the cached
 * endpoint and converts the answer to the operation's return class. The descriptors are built
 * once, when the class loads, by operation(). The endpoint is set by the constructor, and the
 * timeout comes from the inherited Stub field.
 */
package stockmanager.session;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Port stub: each operation is a SOAP 1.1 document/literal (wrapped) call to the endpoint, in the
 * namespace of the service. Any failure reaches the caller as a RemoteException (AxisFault).
 */
public class StockManagerWebServicePortBindingStub extends org.apache.axis.client.Stub implements StockManagerWebService {

  /**
   * Namespace of the operation element in each request body; parameters and the return element are
   * unqualified.
   */
  static final String NAMESPACE = "http://session.stockmanager/";

  private static final OperationDesc GET_PERSONS = operation("getPersons", Constants.XSD_STRING, String.class);
  private static final OperationDesc GET_EVENTS = operation("getEvents", Constants.XSD_STRING, String.class);
  private static final OperationDesc GET_EQUIPMENTS = operation("getEquipments", Constants.XSD_STRING, String.class);
  /**
   * Arguments given to invoke are matched to these names by position: equipmentId goes as arg0 and
   * comment as arg1.
   */
  private static final OperationDesc ADD_COMMENT = operation("addCommentToEquipment", Constants.XSD_INT, int.class, "arg0", "arg1");
  private static final OperationDesc ADD_SESSION = operation("addOrUpdateSession", Constants.XSD_INT, int.class, "arg0");
  private static final OperationDesc PING = operation("ping", Constants.XSD_BOOLEAN, boolean.class);

  public StockManagerWebServicePortBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
    super.cachedEndpoint = endpointURL;
    super.service = service != null ? service : new org.apache.axis.client.Service();
  }

  /**
   * Operation whose string parameters are named as given and whose result is the element "return".
   */
  private static OperationDesc operation(String name, QName returnType, Class<?> returnClass, String... params) {
    OperationDesc oper = new OperationDesc();
    oper.setName(name);
    for (String param : params)
      oper.addParameter(new ParameterDesc(new QName("", param), ParameterDesc.IN, Constants.XSD_STRING, String.class, false, false));
    oper.setReturnType(returnType);
    oper.setReturnClass(returnClass);
    oper.setReturnQName(new QName("", "return"));
    // Wrapped style: the operation element holds the parameters as children, and the answer's
    // "return" child is unwrapped as the result.
    oper.setStyle(Style.WRAPPED);
    oper.setUse(Use.LITERAL);
    return oper;
  }

  private Object invoke(OperationDesc oper, Object... args) throws RemoteException {
    // Checked before any Call is made, so a stub without an endpoint fails at once with an
    // AxisFault subclass.
    if (super.cachedEndpoint == null)
      throw new NoEndPointException();
    Call call;
    try {
      call = super._createCall();
    }
    catch (ServiceException e) {
      throw new AxisFault("Failure trying to get the Call object", e);
    }
    call.setTargetEndpointAddress(super.cachedEndpoint);
    // Without a timeout set on the stub, the Call keeps its own default.
    if (super.cachedTimeout != null)
      call.setTimeout(super.cachedTimeout);
    call.setOperation(oper);
    call.setUseSOAPAction(true);
    call.setSOAPActionURI("");
    call.setEncodingStyle(null);
    // No xsi:type attributes and no multi-ref encoding, since literal use expects plain elements.
    call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
    call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
    call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
    call.setOperationName(new QName(NAMESPACE, oper.getName()));
    setRequestHeaders(call);
    setAttachments(call);
    // A SOAP fault is thrown by Call.invoke as an AxisFault; a RemoteException returned as a value
    // is rethrown here as well.
    Object resp = call.invoke(args);
    if (resp instanceof RemoteException)
      throw (RemoteException) resp;
    extractAttachments(call);
    // Converts the deserialized value to the declared class, e.g. Integer for
    // addCommentToEquipment; the casts in the public methods rely on it.
    return JavaUtils.convert(resp, oper.getReturnClass());
  }

  public String getPersons() throws RemoteException {
    return (String) invoke(GET_PERSONS);
  }

  public String getEvents() throws RemoteException {
    return (String) invoke(GET_EVENTS);
  }

  public String getEquipments() throws RemoteException {
    return (String) invoke(GET_EQUIPMENTS);
  }

  public int addCommentToEquipment(String equipmentId, String comment) throws RemoteException {
    return (Integer) invoke(ADD_COMMENT, equipmentId, comment);
  }

  public int addOrUpdateSession(String session) throws RemoteException {
    return (Integer) invoke(ADD_SESSION, session);
  }

  public boolean ping() throws RemoteException {
    return (Boolean) invoke(PING);
  }
}
