/*
 * Talks to a repository web application in two ways: XML-RPC automation calls against a
 * /tool/Automation endpoint, and plain HTTP GETs for OAI METS records, file downloads and record
 * searches. Every GET goes through one shared HttpClient and requires a 200 status, and text
 * bodies are decoded as UTF-8. The search path turns an author, title, ISSN or ISBN into a quoted
 * query, URL-encodes it and adds paging and schema parameters read from a map keyed by the chosen
 * prefix. Errors are rethrown wrapped with the call or URL that failed.
 */
package uk.ac.garrobex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.transaction.util.FileHelper;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcClientLite;

/**
 * Link to DSpace
 */
public class RepositoryClient
{
    private static final Logger logger = Logger.getLogger(RepositoryClient.class);
    /**
     * Shared by every no-argument call, so nothing is ever added to it.
     */
    private static final Vector NO_PARAMS = new Vector(0);

    private String url;
    private HttpClient httpClient = new HttpClient();
    /**
     * Created lazily on the first automation call and reused afterwards.
     */
    private XmlRpcClient xmlrpcClient;

    public RepositoryClient()
    {
        // Server and path come from system properties and are joined with no separator, so
        // repository.path must supply any leading slash.
        this(System.getProperty("repository.server", "localhost:8080/RAE-APP")
                 + System.getProperty("repository.path", "/"));
    }

    public RepositoryClient(final String url)
    {
        this.url = url;

        // Set XML-RPC to keep connections open.
        XmlRpc.setKeepAlive(true);
    }

    protected Object makeAutomationCall(final String method) throws Exception
    {
        return this.makeAutomationCall(method, NO_PARAMS);

    }

    /**
     * Wraps the single argument in a one-element vector.
     */
    protected Object makeAutomationCall(final String method, final Object param) throws Exception
    {
        final Vector params = new Vector(1);
        params.add(param);
        return this.makeAutomationCall(method, params);
    }

    protected Object makeAutomationCall(final String method, final Vector parameters)
     throws Exception
    {
        try
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Making call: " + describeCall(method, parameters));
            }
            if (this.xmlrpcClient == null)
            {
                final String reportUrl = "http://" + this.url + "/tool/Automation";
                final URL url = new URL(reportUrl);
                this.xmlrpcClient = new XmlRpcClientLite(url);
            }

            final Object result = this.xmlrpcClient.execute(method, parameters);
            if (logger.isDebugEnabled())
            {
                logger.debug(describeCall(method, parameters) + " returned " + result);
            }
            return result;
        }
        catch (final Exception e)
        {
            // Any failure, including a malformed URL, is rethrown with the call text as the
            // message and the original exception as the cause.
            throw new Exception(describeCall(method, parameters), e);
        }
    }

    /**
     * Formats a call for logging: strings are quoted, other values use their toString, and entries
     * are separated by a comma and a space. Method foo with ["a", 3] gives foo("a", 3);.
     */
    private static String describeCall(final String method, final Vector parameters)
    {
        final StringBuffer call = new StringBuffer();
        call.append(method);
        call.append("(");
        for (int i = 0; i < parameters.size(); i++)
        {
            final Object parameter = parameters.get(i);
            if (i > 0)
                call.append(", ");
            if (parameter instanceof String)
            {
                call.append("\"");
                call.append(parameter);
                call.append("\"");
            }
            else
            {
                call.append(parameter);
            }
        }
        call.append(");");
        return call.toString();
    }
  
    public String getMetsForItem(String handle) throws Exception
    {
    	// Builds an OAI-PMH GetRecord request for METS metadata, with the handle appended to a
    	// fixed identifier prefix.
    	String baseUrl = "http://"+url+"/request?verb=GetRecord&metadataPrefix=mets&identifier=oai:dspace.university.example:"+handle;
    	try {
			if (logger.isDebugEnabled())
            {
				logger.debug("RepositoryClient.getMetsForItem baseUrl "+baseUrl);
            }

    	  return doGetRequest(baseUrl);
    	} catch (Exception e){
    		throw new Exception("Error accessing mets for handle: " +handle,e);
    	}
    }
    
    /**
     * Returns the body as UTF-8 text; use getDSpaceFileBytes for binary content.
     */
    public String getDSpaceFile(String url) throws Exception
    {
		return doGetRequest(url);
    }

    /** The file at url as served; only a 200 status returns it, as in doGetRequest. */
    public byte[] getDSpaceFileBytes(String url) throws Exception
    {
		final GetMethod method = new GetMethod(url);
		try {
		    final int status = this.httpClient.executeMethod(method);
		    if ( status != HttpStatus.SC_OK ) {
		        throw new IOException("Received " + status + " perfoming GET on " + url);
		    }
		    return method.getResponseBody();
		} finally {
		    // Runs on every path so the connection goes back to the shared HttpClient.
		    method.releaseConnection();
		}
    }
    
	/**
	 * The order of precedence is ISSN with author, then ISBN with author, then author with title,
	 * then author alone, then title alone. An ISSN or ISBN without an author is ignored, and null
	 * is returned when both author and title are null. For example, ISSN 1234 with author Smith
	 * gives issn="1234" and dc.creator="Smith".
	 */
	public String getRecords(String author, String title, String issn, String isbn, String prefix, Map keyValuesMap) throws Exception
	{
		if ( (issn != null ) && (author != null) )
			return getRecords("issn=\""+issn+"\" and "+"dc.creator"+"=\""+escapeQuoted(author)+"\"",prefix,keyValuesMap);
		else if ( (isbn != null ) && (author != null) )
			return getRecords("isbn=\""+isbn+"\" and "+"dc.creator"+"=\""+escapeQuoted(author)+"\"",prefix,keyValuesMap);
		else if ( (title != null ) && (author != null) )
			return getRecords("dc.creator=\""+escapeQuoted(author)+"\" and "+"title"+"=\""+escapeQuoted(title)+"\"",prefix,keyValuesMap);
		else if (author != null)
			return getRecords("local.au=\""+escapeQuoted(author)+"\"",prefix,keyValuesMap);
		else if (title != null)
			return getRecords("title=\""+escapeQuoted(title)+"\"",prefix,keyValuesMap);
		return null;
	}

	/** Escapes backslashes and double quotes so the value stays inside a quoted search term. */
	private static String escapeQuoted(final String value)
	{
		// Backslashes are escaped first so the backslashes added for quotes are not doubled: a"b\c
		// becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private String getRecords(String query, String searchEngine, Map keyValuesMap) throws Exception
	{
		
		//encode string
		query = URLEncoder.encode(query,"UTF-8");
		
		// The stored url is used as it is, with no scheme added, so it must already be a full URL
		// to which query= can be appended. Each parameter is read from keyValuesMap under the
		// prefix plus a suffix, so prefix p gives the key p.operation, and a missing key appears
		// as the text null. recordXPath and sortKeys are always sent empty.
		String baseUrl = this.url +"query="+query+"&version=1.1"+
			"&operation="+keyValuesMap.get(searchEngine+".operation")+
			"&recordSchema="+keyValuesMap.get(searchEngine+".recordSchema")+
			"&maximumRecords="+keyValuesMap.get(searchEngine+".maximumRecords")+
			"&startRecord="+keyValuesMap.get(searchEngine+".startRecord")+
			"&resultSetTTL="+keyValuesMap.get(searchEngine+".resultSetTTL")+
			"&recordPacking="+keyValuesMap.get(searchEngine+".recordPacking")+
			"&recordXPath="+
			"&sortKeys=";

		try {
	    	  return doGetRequest(baseUrl);
	    	} catch (Exception e){
	    		throw new Exception("Error accessing baseUrl : " +baseUrl,e);
	    }
	
	}


	public String doGetRequest(final String baseUrl) throws java.io.IOException, Exception {
	        final URL url = new URL(baseUrl);
	        // The address is parsed first, so a malformed URL fails before any request is made.
	        final GetMethod method = new GetMethod(url.toExternalForm());
	        logger.info("RepositoryClient.baseurl "+url.toExternalForm());
			// Execute request
			try {
			    // Execute the method.  
			    method.setFollowRedirects(true);
			    // Redirects are followed before the status is checked, so only the final response
			    // has to be 200.
			    final int status = this.httpClient.executeMethod(method);
			    if ( status != HttpStatus.SC_OK ) {
			        throw new IOException("Received " + status + " perfoming GET on " + url);
			    }
	
			    return streamToString(method.getResponseBodyAsStream());
			
			} finally {
			    method.releaseConnection();
			}
	}

		
 
	/**
	 * Copies the whole stream into memory before decoding, so large bodies are held in full.
	 */
	private static String streamToString(final InputStream is) throws IOException
	{
		final ByteArrayOutputStream op = new ByteArrayOutputStream();
        FileHelper.copy(is, op);
        // Bytes are decoded as UTF-8.
        return op.toString("UTF-8");
	}

}
