/*
 * Holds a user account record whose toString shows only the name.
 */
package pl.garlezo.diapp.models;

public class User {
	
	public int id;
	public String name;
	public String unit;
	public String email;
	public String password;
	
	/**
	 * Email and password stay null and id stays 0.
	 */
	public User(String text_name, String text_unit) {
		this.name = text_name;
		this.unit = text_unit;
	}
	
	public User(){
	}
		
	@Override
	public String toString() {
		return name;
	}
	
	public int getId(){
		return id;
	}
	
}
