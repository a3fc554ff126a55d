/*
 * Creates or updates staff members from a pipe-delimited file in which each row must have exactly
 * 12 values. Each row is looked up by username; a new StaffMember is inserted when none exists,
 * and otherwise the existing record is overwritten with the same fields. setHierarchy then sets
 * the department and unit-of-assessment ids before the record is saved. Errors from each row are
 * collected and returned, and the remaining rows continue.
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
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;

/**
 * Imports staff members and their hierarchy data
 * 
 * @see ImportTool
 *
 */
public final class StaffImport implements DataImport
{	
	/**
	 * Cloned before each format call because SimpleDateFormat is not thread-safe.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss");
	
	private Logger logger = Logger.getLogger(StaffImport.class);
	
	public StaffImport()
	{
	}
	
	public List importPublications(ByteArrayInputStream file)
	{
		// create a list of errors
		List errors= new ArrayList();
		
		// This is already an escaped pattern for a literal pipe, so it is passed to Parser as it
		// stands.
		final String delimiter_pattern = "\\|";
		
		try
		{
			Date start = new Date();
			logger.info("StaffImport.importPublications START @ " + ((DateFormat)DATE_FORMAT.clone()).format(start));

			// use the pipe symbol as the delimiter in the delimited file to split the data
			List values = Parser.parse(file, delimiter_pattern);
			
			for (Iterator rows = values.iterator(); rows.hasNext(); )
			{
				try
				{
					// Fetching the row inside the try means a failure here is also recorded, and
					// the loop moves on.
					List row = (List)rows.next();
					
					// Index 2 is never read; only the other eleven positions are used.
					if(row.size()==12)
					{
						String uun = (String)row.get(0);
						// Non-numeric staff numbers or birth years throw NumberFormatException.
						// The message, which may be null, is then added to the errors.
						Integer staffNo = new Integer((String)row.get(1));
						String initials = (String)row.get(3);
						String lastname = (String)row.get(4);
						String gender = (String)row.get(5);
						Integer birthYear = new Integer((String)row.get(6));
						String category = (String)row.get(7);
						String rae = (String)row.get(8);
						String school = (String)row.get(9);
						String college = (String)row.get(10);
						
						//The 12th entry is the UoA
						String uoaID = (String)row.get(11);
						
						boolean b = true;
						
						// Only an exact "N" clears the flag, so "n" or an empty value still counts
						// as true.
						if(rae.equals("N"))
						{
							b = false;
						}
		
						StaffMember staffMember = Repository.getInstance().getStaff().findByUun(uun);
						
						if(staffMember==null)
						{		
							if(uun!=null)
							{
								staffMember = new StaffMember();
								staffMember.setUun(uun);
								staffMember.setStaffNo(staffNo);
								staffMember.setForename(initials);
								staffMember.setSurname(lastname);
								// Only the first character of gender and category is kept, and an
								// empty value throws, so the row is skipped.
								staffMember.setGender(gender.toCharArray()[0]);
								staffMember.setBirthyear(birthYear);
								staffMember.setCategory(category.toCharArray()[0]);
								staffMember.setRae(b);
		
		
								// create hierarchy
								setHierarchy(school,staffMember,college,uoaID);
								
								Repository.getInstance().getStaff().insert(staffMember);
							}
						}
						else
						{
							if(uun!=null)
							{
								staffMember.setUun(uun);
								staffMember.setStaffNo(staffNo);
								staffMember.setForename(initials);
								staffMember.setSurname(lastname);
								staffMember.setGender(gender.toCharArray()[0]);
								staffMember.setBirthyear(birthYear);
								staffMember.setCategory(category.toCharArray()[0]);
								staffMember.setRae(b);
								
								// create hierarchy
								setHierarchy(school,staffMember,college,uoaID);
								
								Repository.getInstance().getStaff().update(staffMember);
							}
						}
					}
					else
					{
						errors.add(row + " does not have the correct number of values");
					}
				}
				catch (Exception e)
				{
					logger.error("StaffImport.importPublications EXCEPTION " + e);
					errors.add(e.getMessage());
				}
			}
			Date end = new Date();
			logger.info("StaffImport.importPublications COMPLETE in " + ImportTool.calcHMS(end.getTime() - start.getTime()));
		}
		catch (Exception e)
		{
			logger.error("StaffImport.importPublications Exception " + e);
			errors.add(e.getMessage());
		}
		
		return errors;
	}
	
	/**
	 * A non-empty school is looked up first; the college is used only when school is empty. So a
	 * school that is named but unknown leaves the department ids unchanged without trying the
	 * college. Empty or unknown names never clear existing ids.
	 */
	private static void setHierarchy(String school, StaffMember staffMember, String college, String uoaName) throws Exception
	{
		// check whether there's a department with the specified name
		if(school.length()>0)
		{
			Department dataschool = Repository.getInstance().getDepartments().find(school);
			if(dataschool!=null)
			{
				List deptIds = new ArrayList();
				deptIds.add(dataschool.getId());
				staffMember.setDepartmentIds(deptIds);
			}
		}
		else if(college.length()>0)
		{
			Department datacollege = Repository.getInstance().getDepartments().find(college);
			if(datacollege!=null)
			{
				List deptIds = new ArrayList();
				deptIds.add(datacollege.getId());
				staffMember.setDepartmentIds(deptIds);
			}
		}
		
		// check whether there's a unit of assessment with the specified name
		if(uoaName.length()>0)
		{
			UnitOfAssessment uoa = Repository.getInstance().getUoas().find(uoaName);
			if(uoa!=null)
			{
				List uoaIds = new ArrayList();
				uoaIds.add(uoa.getId());
				
				staffMember.setUoaIds(uoaIds);
			}
		}
	}

}
