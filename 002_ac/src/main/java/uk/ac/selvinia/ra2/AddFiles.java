/*
 * Attaches uploaded files to an existing item from a multipart form, then shows the item's
 * file-editing page. doPost reads parts in stream order. An itemId part loads the item. A staffId
 * part loads the staff member into the "staff" request attribute. Each file part whose name
 * contains "item" is written to disk through Item.createItemFile and recorded as an RAEFile row.
 * The itemId part must therefore come before the file parts, because files read while no item is
 * known are skipped. Any failure, including an unknown or non-numeric id, ends as a
 * ServletException.
 */
package uk.ac.selvinia.ra2;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.RAEFile;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

public class AddFiles extends HttpServlet {
	/**
	 * Maximum request size in bytes (1 MiB), handed to the multipart parser.
	 */
	private static final int SIZE = 1048576;
	
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		// GET is handled exactly like POST.
		doPost( request, response );
	}
	
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		try {
			MultipartParser mp = new MultipartParser( request, SIZE, true, true, "UTF-8");

			Part part;
			Item item = null;
			while ((part = mp.readNextPart()) != null) {
				String name = part.getName();

				if ( name.equals("itemId") && part.isParam() ) {
					ParamPart param = (ParamPart) part;
					Integer itemId = new Integer( param.getStringValue() );
					item = Repository.getInstance().getItems().find(itemId);
					if ( item == null ) {
						throw new ServletException( "No item matches id " + itemId );
					}
				}
				if ( name.equals("staffId") && part.isParam() ) {
					ParamPart param = (ParamPart) part;
					Integer staffId = new Integer( param.getStringValue() );
					StaffMember staffMember = Repository.getInstance().getStaff().find( staffId );
					if ( staffMember == null ) {
						throw new ServletException( "No staff member found matching id " + staffId );
					}
					request.setAttribute( "staff", staffMember );
				}
				else if ( name.indexOf("item") != -1 && part.isFile() ) {
					FilePart filePart = (FilePart) part;
					String fileName = filePart.getFileName();
					if (fileName != null && item != null ) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The whole upload is buffered in memory, bounded by SIZE, and then handed
						// to createItemFile as one byte array.
						filePart.writeTo(baos);
						File file = Item.createItemFile( fileName, baos.toByteArray(), item );
						RAEFile raeFile = new RAEFile( file.getAbsolutePath(), item.getId() );
						Repository.getInstance().getRaeFiles().insert(raeFile);
						item.resetFiles();  // refresh the item's files in memory
					}
				}
			}
			
			// This is null when no itemId part was sent, and the page receives it as is.
			request.setAttribute( "item", item );
			
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/edit_files.jsp");
			dis.forward(request, response);
			
		}
		catch ( Exception e ) {
			throw new ServletException(e);
		}
	}
}
