/*
 * Reads pipe-separated rows of unit id, parent unit id and department name, and creates or updates
 * one department per row in the repository. A department is matched by name. Its description is
 * then set to the unit id, and its parent link is found by looking up the department whose
 * description equals the parent unit id. That lookup only finds parents stored by earlier rows or
 * earlier imports, so a child listed before its parent is saved without a parent link. The
 * returned list holds the error messages and is empty when every row succeeded.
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

public final class HierarchyImport implements DataImport {

	private Logger logger = Logger.getLogger(HierarchyImport.class);
	/**
	 * Shared across calls, so each log call formats with a clone, because SimpleDateFormat keeps
	 * mutable state between calls.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss");


	public HierarchyImport() {
		super();
	}

	/* (non-Javadoc)
	 * @see uk.ac.taltevik.DataImport#importPublications(java.io.ByteArrayInputStream)
	 */
	public List importPublications(ByteArrayInputStream is) {
	    List errors = new ArrayList();
	    try {
	        Date startDate = new Date();
	         logger.info("HierarchyImport.importPublications START @ "+((DateFormat)DATE_FORMAT.clone()).format(startDate));
	        // Parser splits with a regex, so the pipe is escaped; a bare | would split between
	        // every character. Trailing empty values are kept, so U1||Physics gives three values
	        // with an empty parent.
	        List rows = Parser.parse(is, "\\|");
	        Iterator iter = rows.iterator();
	        while (iter.hasNext()) {
	            try {            
		            List row = (List)iter.next();
		            // Only the first three values are read; extra columns are ignored and shorter
		            // rows are reported.
		            if (row != null && row.size() > 2) {
		                String unit_id = (String)row.get(0);
		                String unit_parent = (String)row.get(1);
		                String dept_name = (String)row.get(2);
		                Department dept = Repository.getInstance().getDepartments().find(dept_name);
		                if (dept == null) {
		                	dept = new Department();
			                dept.setDescription(unit_id);
			                dept.setName(dept_name);
			                dept.setHigherDeptId(null);
			                if (!unit_parent.equals("")) {
			                   Department higherDept = Repository.getInstance().getDepartments().findByDesc(unit_parent);
			                   if (higherDept != null) dept.setHigherDeptId(higherDept.getId());
			                }
			                Repository.getInstance().getDepartments().insert(dept);
			                
		                } else {
			                dept.setDescription(unit_id);
			                dept.setName(dept_name);
			                // Cleared before the lookup, so on update any earlier parent link is
			                // dropped unless the current parent can be found.
			                dept.setHigherDeptId(null);
			                if (!unit_parent.equals("")) {
			                    Department higherDept = Repository.getInstance().getDepartments().findByDesc(unit_parent);
			                    if (higherDept != null) dept.setHigherDeptId(higherDept.getId());
			                 }
			                Repository.getInstance().getDepartments().update(dept);
		                }

	            	} else {
	            	    errors.add(row + " does not contain the correct number of values");
	            	}
	            } catch (Exception e) {
	                logger.error("UserImport.importPublications EXCEPTION "+e);
	                errors.add(e.getMessage());
	            }
	        } 
	        Date endDate = new Date();
	        logger.info("UserImport.importPublications COMPLETE in "+ImportTool.calcHMS(endDate.getTime() - startDate.getTime()));	        
	    } catch (Exception e) {
	        logger.error("UserImport.importPublications Exception "+e);
	        errors.add(e.getMessage());
	    }
	    return errors;	    
	}
}
