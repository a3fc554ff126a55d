package uk.ac.taltevik;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.UnitOfAssessment;

/**
 * Imports units of assessment and their departments
 * 
 * @see ImportTool
 *
 */
public final class UOASImport implements DataImport
{	
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss");
	
	private Logger logger = Logger.getLogger(UOASImport.class);
	
	public UOASImport()
	{
	}
	
	/**
	 * Rows are pipe-delimited. Index 1 is the UoA description, which is also its lookup key, and
	 * index 2 is the department name. Existing UoAs are updated, otherwise a new one is inserted.
	 */
	public List importPublications(ByteArrayInputStream file)
	{
		// create a list of errors
		List errors= new ArrayList();
		
		final String delimiter_pattern = "\\|";
		
		try
		{
			Date start = new Date();
			logger.info("UOASImport.importPublications START @ " + ((DateFormat)DATE_FORMAT.clone()).format(start));

			// use the pipe symbol as the delimiter in the delimited file to split the data
			List values = Parser.parse(file, delimiter_pattern);
			
			for (Iterator rows = values.iterator(); rows.hasNext(); )
			{
				try
				{
					List row = (List)rows.next();
					
					// A row needs values up to index 2; shorter rows are reported with their
					// content.
					if(row!=null && row.size()>2)
					{
						//Description is in second entry
		
						String uoaXML = (String)row.get(1);
						String deptName = (String)row.get(2);
		
						UnitOfAssessment uoa = Repository.getInstance().getUoas().find(uoaXML);
						Department dept = Repository.getInstance().getDepartments().find(deptName);
						
						//create if it doesn't exist, otherwise update
						if(uoa==null)
						{
							uoa = new UnitOfAssessment();
							uoa.setDescription(uoaXML);
							// An unknown department leaves the department ids unset on insert and
							// unchanged on update.
							if(dept!=null)
							{
								List deptIds = new ArrayList();
								deptIds.add(dept.getId());
								uoa.setDepartmentIds(deptIds);
							}
							
							Repository.getInstance().getUoas().insert(uoa);
						}
						else
						{
							uoa.setDescription(uoaXML);
							if(dept!=null)
							{
								List deptIds = new ArrayList();
								deptIds.add(dept.getId());
								uoa.setDepartmentIds(deptIds);
							}
							
							Repository.getInstance().getUoas().update(uoa);
						}
					}
					else
					{
						errors.add(row + " does not have the correct number of values");
					}
				}
				catch (Exception e)
				{
					logger.error("UOASImport.importPublications EXCEPTION " + e);
					errors.add(e.getMessage());
				}
			}
			Date end = new Date();
			logger.info("UOASImport.importPublications COMPLETE in " + ImportTool.calcHMS(end.getTime() - start.getTime()));
		}
		catch (Exception e)
		{
			logger.error("UOASImport.importPublications Exception " + e);
			errors.add(e.getMessage());
		}
		
		return errors;
	}
	
}
