/*
 * Holds a named insulin kind linked to a user id; toString returns only the name.
 */
package pl.garlezo.diapp.models;

public class InsulinKind {
	
	
	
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
	
	public InsulinKind(String text) {
		name = text;
	}
	
	public InsulinKind(){
	}
	
	
	
	
}
