/*
 * Holds a named tag tied to a user id; toString returns only the name.
 */
package pl.garlezo.diapp.models;

public class Tag {
	
	public int id;
	public int userId;
	public String name;
	
	@Override
	public String toString() {
		return name;
	}
	
	public int getId(){
		return id;
	}
	
	public Tag(String text) {
		name = text;
	}

	public Tag(){
	}
	

	
	
}
