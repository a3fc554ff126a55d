/*
 * Creates or updates application users from a pipe-delimited file in which each row must have
 * exactly 11 values. Each row is looked up by username; a new User is inserted when none exists,
 * and otherwise the stored one is overwritten and updated. Dates are parsed as year/month/day, the
 * Y flags set power-user and admin rights, and a unit type and owner name link the user to a unit
 * of assessment or a department. Each row's failure message is collected, later rows still run,
 * and the list is returned.
 */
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
import uk.ac.welrolor.User;

/**
 * Imports authenticated users
 * 
 * @see ImportTool
 *
 */
public final class UserImport implements DataImport
{	
	
	/**
	 * Cloned before formatting the start time because SimpleDateFormat is not thread-safe.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss");
	
	private Logger logger = Logger.getLogger(UserImport.class);
	
	public UserImport()
	{
	}
	
	public List importPublications(ByteArrayInputStream file)
	{
		// create a list of errors
		List errors= new ArrayList();
		
		final String delimiter_pattern = "\\|";
		
		try
		{
			Date start = new Date();
			logger.info("UserImport.importPublications START @ " + ((DateFormat)DATE_FORMAT.clone()).format(start));

			// use the pipe symbol as the delimiter in the delimited file to split the data
			List values = Parser.parse(file, delimiter_pattern);
			
			for (Iterator rows = values.iterator(); rows.hasNext(); )
			{
				try
				{
					List row = (List)rows.next();

					// Exactly 11 values are needed, and null rows are reported rather than read.
					if(row!=null && row.size()==11)
					{
						String uun = (String)row.get(0);
						Integer staffNo = new Integer((String)row.get(1));
						String createdDate = (String)row.get(2);
						String lastModifiedDate = (String)row.get(3);
						String lastUpdateBy = (String)row.get(4);
						String forename = (String)row.get(5);
						String lastname = (String)row.get(6);
						String isPowerUser = (String)row.get(7);
						String isAdmin = (String)row.get(8);
						String unitType = (String)row.get(9);
						String unitOwner = (String)row.get(10);
						
						// Expects a four-digit year, then month, then day, separated by slashes.
						// Text it cannot parse throws ParseException, and the row is skipped.
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
						
						//The record may already exist but if it doesn't then create a new user
						
						boolean isPowerUserBool = false;
						boolean isAdminBool = false;
						
						// Only an exact "Y" grants the flag; any other value, including "y" or
						// blank, leaves it false.
						if(isPowerUser.equals("Y"))
						{
							isPowerUserBool = true;
						}
						
						if(isAdmin.equals("Y"))
						{
							isAdminBool = true;
						}
						
						User user = Repository.getInstance().getUsers().find(uun);
						
						// if a record of the user doesn't exist then create it
						if(user==null)
						{		
							user = new User();
							user.setUun(uun);
							user.setStaffNo(staffNo);
							// The created date is required: an empty value fails to parse, and the
							// user is not inserted.
							user.setCreated(format.parse(createdDate));
							
							// cater for no last modified date
							if(lastModifiedDate!=null && lastModifiedDate.length()>0)
							{
								user.setLastModified(format.parse(lastModifiedDate));
							}
							else
							{
								// With no last-modified date given, the import time is recorded
								// instead.
								user.setLastModified(new Date());
							}
							
							user.setLastUpdateBy(lastUpdateBy);
							user.setForename(forename);
							user.setSurname(lastname);
							user.setPowerUser(isPowerUserBool);
							user.setAdminUser(isAdminBool);
		
							
							// For a new user, a blank unit type links no unit. "UoA" looks up a
							// unit of assessment, and any other value looks up a department by the
							// owner name.
							if(unitType.length()>0)
							{
								if(unitType.equals("UoA"))
								{
									UnitOfAssessment uoa = Repository.getInstance().getUoas().find(unitOwner);
									
									if(uoa!=null)
									{
										user.setUoaId(uoa.getId());
									}
								}
								else
								{
									Department dept = Repository.getInstance().getDepartments().find(unitOwner);
									
									if(dept!=null)
									{
										user.setDepartmentId(dept.getId());
									}
								}
							}
							
							Repository.getInstance().getUsers().insert(user);
						}
						// if the record already exists then update it from the import
						else
						{
							user.setUun(uun);
							user.setStaffNo(staffNo);
							user.setCreated(format.parse(createdDate));
							
							// cater for no last modified date
							if(lastModifiedDate!=null && lastModifiedDate.length()>0)
							{
								user.setLastModified(format.parse(lastModifiedDate));
							}
							else
							{
								user.setLastModified(new Date());
							}
							
							user.setLastUpdateBy(lastUpdateBy);
							user.setForename(forename);
							user.setSurname(lastname);
							user.setPowerUser(isPowerUserBool);
							user.setAdminUser(isAdminBool);
		
							
							// Unlike the insert path, there is no blank check here, so an empty
							// unit type falls through to a department lookup. An owner name that
							// is not found leaves the existing unit unchanged.
							if(unitType.equals("UoA"))
							{
								UnitOfAssessment uoa = Repository.getInstance().getUoas().find(unitOwner);
								
								if(uoa!=null)
								{
									user.setUoaId(uoa.getId());
								}
							}
							else
							{
								Department dept = Repository.getInstance().getDepartments().find(unitOwner);
								
								if(dept!=null)
								{
									user.setDepartmentId(dept.getId());
								}
							}
							Repository.getInstance().getUsers().update(user);
						}
					}
					else
					{
						// The row contents go into the message, so the caller can see which line
						// was rejected.
						errors.add(row + " does not have 11 values");
					}
				}
				catch (Exception e)
				{
					logger.error("UserImport.importPublications EXCEPTION " + e);
					// The exception message, for example from a parse failure, is added to the
					// errors as it is; it may be null.
					errors.add(e.getMessage());
				}
			}
			Date end = new Date();
			// The elapsed time is formatted by ImportTool.calcHMS for the completion log line.
			logger.info("UserImport.importPublications COMPLETE in " + ImportTool.calcHMS(end.getTime() - start.getTime()));
		}
		catch (Exception e)
		{
			logger.error("UserImport.importPublications Exception " + e);
			errors.add(e.getMessage());
		}
		
		return errors;
	}

}
