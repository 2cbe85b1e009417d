/*
 * Holds one measurement record; every value except the two ids is stored as a string.
 */
package pl.garlezo.diapp.models;

public class Measure {
	
	public int id;
	public int userId;
	public String date;
	public String time;
	public String tags;
	public String glycemia;
	public String insulinKind;
	public String insulin;
	public String ww;
	public String kcal;
	public String category;

	@Override
	public String toString() {
		// Null fields print as "null"; insulin precedes insulinKind here.
		return date + " " + time + " " + tags + " " + glycemia
				+ " " + insulin + " " + insulinKind + " " + ww + " " + kcal + " " + category;
	}
	
	public int getId(){
		return id;
	}
	
}
