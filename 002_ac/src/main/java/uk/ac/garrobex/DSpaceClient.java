/*
 * Pushes a repository item and its files to a DSpace instance over the AddItem SOAP service, and
 * later asks that service for the item's handle. Both methods build a fresh locator and stub from
 * the dspace.additem.path property, and both send the dspace.additem.username property with each
 * call. addItem records the returned DSpace id on the item and saves it. getHandle reads that id,
 * so a successful addItem must come first. Failures are logged rather than thrown.
 */
package uk.ac.garrobex;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.ServiceException;

import junit.framework.AssertionFailedError;

import org.apache.log4j.Logger;

import uk.ac.exporter.DSpaceUtils;
import uk.ac.taltevik.ImportTool;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.RAEFile;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

/**
 * Client to connect DSpace
 */
public class DSpaceClient {
	
	private Logger logger = Logger.getLogger(DSpaceClient.class);
	
	/**
	 * Sends an item and its corresponding files to DSpace.
	 * @param item
	 * @param staff 
	 * @return DSpace's response
	 */
	public String addItem (Item item, StaffMember staff)
	{
		// Null input returns the same failure text as a failed upload, so callers cannot tell the
		// two apart from the result.
		if ( item == null || staff == null)
			return "Could not add to Repository";
		try
		{			
			AddItemSoapBindingStub stub = null;
			try {
				WebServicesServiceLocator addItemWebLocator = new WebServicesServiceLocator();
				addItemWebLocator.setAddItemEndpointAddress(Repository.getInstance().getPropertyValue("dspace.additem.path"));
					
				// If the locator returns null, the setTimeout call below throws and the outer
				// catch turns that into the failure message.
				stub = (AddItemSoapBindingStub)addItemWebLocator.getAddItem();
			} catch (ServiceException jre) {
				throw new AssertionFailedError("JAX-RPC ServiceException caught: " + jre); 
			} 
		
			// The timeout is in milliseconds, so 60000 allows one minute per call.
			stub.setTimeout(60000);
			
			//create item metadata xml
			String metadata = DSpaceUtils.createDublinCoreXML(item);
			//create list of files
			List files = item.getFiles();
			// Names and files are parallel arrays filled in list order, so index i in each
			// describes the same RAEFile.
			String[] fileNames = new String[files.size()];
			File[] dataFiles = new File[files.size()];
			int counter=0;
			for ( Iterator iter=files.iterator(); iter.hasNext(); )
			{
				RAEFile file = (RAEFile)iter.next();
				
				fileNames[counter] = file.getFileDisplayName();
				dataFiles[counter++] = new File(file.getFile());
			}
			// An empty string is sent when the staff member has no departments; otherwise only the
			// first department is used.
			String department = "";
			//use first Department
			if ( (staff.getDepartments() != null) && (!staff.getDepartments().isEmpty()) )
				department = ((Department)staff.getDepartments().get(0)).getName();

			if ( logger.isDebugEnabled() )
			{
				logger.debug("DSpaceClient.addItem "+department);
			}

			
			// cal is sent as the request time and is also the start point for the elapsed time,
			// measured against the timestamp in the reply.
			GregorianCalendar cal = new GregorianCalendar();
			//result from sending the information		
			AddItemResponse response = stub.addItem(metadata, fileNames, dataFiles, department, cal, 
						item.getId().toString(),Repository.getInstance().getPropertyValue("dspace.additem.username"));
		
			// Log reply from remote machine
			String timeTaken = ImportTool.calcHMS(response.getTimestamp().getTimeInMillis() -cal.getTimeInMillis());
			logger.info("DSpaceClient.addItem time taken "+timeTaken+" added item "+item.getId()+" to dspace with id "+response.getDspaceId() + " messages "+response.getMessage());

			// A null id or -1 means DSpace did not store the item, so the item is left unmarked
			// and is not updated.
			if ( (response.getDspaceId() != null) && (response.getDspaceId().intValue() != -1) )
			{
				item.setIr(true);
				item.setIrId(response.getDspaceId());
				Repository.getInstance().getItems().update(item);
			}
			return response.getMessage();
		
		} catch ( Exception e )
		{
			logger.error("DSpaceClient.addItem EXCEPTION "+e);
		}
		
		return "Could not add to Repository";
	}
	/**
	 * Gets DSpace handle for item if the item has an IR id. Adds handle as metadata to the item.
	 * @param item
	 */
	public void getHandle(Item item)
	{
		if ( item == null )
			return;
		try
		{			
			AddItemSoapBindingStub stub = null;
			try {
				WebServicesServiceLocator addItemWebLocator = new WebServicesServiceLocator();
				addItemWebLocator.setAddItemEndpointAddress(Repository.getInstance().getPropertyValue("dspace.additem.path"));
					
				stub = (AddItemSoapBindingStub)addItemWebLocator.getAddItem();
			} catch (ServiceException jre) {
				throw new AssertionFailedError("JAX-RPC ServiceException caught: " + jre); 
			} 
		
			stub.setTimeout(60000);

			
	
			
			GregorianCalendar cal = new GregorianCalendar();
			//result from sending the information		
			
			String url = stub.getHandles(item.getIrId().toString(),
					cal, item.getId().toString(),Repository.getInstance().getPropertyValue("dspace.additem.username"));
			
			if (logger.isDebugEnabled() )
				logger.debug("DSpaceClient.getHandle item "+item + " handle "+url);
			//add handle as metadata
			MetadataType type = Repository.getInstance().getMetadataTypes().findType("identifier.uri");
			if ( type != null)
			{
				// The returned handle is appended to the handle.uri property to form the
				// identifier stored as identifier.uri metadata; if that type is not defined,
				// nothing is added.
				String result = Repository.getInstance().getPropertyValue("handle.uri")+url;
				Metadata md = new Metadata(result,item.getId(),type.getId());
			
				// The metadata is added to the in-memory item first and then inserted, so the item
				// and the stored data hold the same value.
				item.addMetadata(md);
				md.insert();
			}
		} catch ( Exception e )
		{
			logger.error("DSpaceClient.addItem EXCEPTION "+e);
		}
		
	

	}

}
