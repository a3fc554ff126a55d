/*
 * Holds one author's name, sequence string and external flag, set once by the constructor and only
 * read afterwards.
 */
package uk.ac.taltevik;

class AuthorDetails {

	private String name;
	private String sequence;
	private boolean external;
	
	public AuthorDetails(String name, String sequence, boolean external) {
		this.name = name;
		this.sequence = sequence;
		this.external = external;
	}
	

	public String getName() {
		return name;
	}

	public boolean isExternal() {
		return external;
	}
	
	public String getSequence() {
		return sequence;
	}
	
}
