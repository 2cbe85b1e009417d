package pl.garlezo.diapp.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.activites.AddMeasActivity;
import pl.garlezo.diapp.database.MeasuresData;
import pl.garlezo.diapp.models.Measure;

/**
 * Form for one measurement: the date, time, tags, glycemia, insulin and meal. It fills a Measure
 * object from the on-screen text and either saves it or hands it to the activity.
 */
public class AddMeasFragment extends Fragment implements View.OnClickListener {
	
	// OBSTSLUGA WYBORU POZYCJI NA LISCIE GLOWNEJ
	public interface OnItemSelectedListener {
        /**
         * The position is a code set by the button that was pressed: 1 tags, 2 glycemia, 3
         * insulin, 4 meal, 6 after a save. The meas argument is this fragment's own measure
         * object, filled from the view, not a copy.
         */
        public void onItemSelected(int position, Measure meas);
    }
    OnItemSelectedListener itemCallback;
    
	// Obiekt pomiaru
	private Measure measure;
	private MeasuresData measTable;
	
	// Przyciski widoku
	private Button buttonDate, buttonTime, buttonTags, buttonSaveMeas, buttonGlycemia, buttonInsulin, buttonMeal;
	
	// Pola tekstowe widoku
	private TextView textTags, textGlycemia, textInsulin, textInsulinKind, 
					textCategory, textWw, textKcal;
		
	// Zmienne daty i czasu
	public int Year, Month, Day, Hour, Minute;
	public String date, time;
	/**
	 * This field is static, so every instance shares it. It holds the milliseconds of the date and
	 * time last set by this form.
	 */
	public static long DateInMill = 0L;
	public Calendar c;
	
	// Zmienne autoataktualizacji czasu
	private Timer timer;
    private TimerTask myTask;
    private Handler timerHandler;
    
    // Flaga trybu edycji i zwracania
    private boolean editMode, returnMode;
    
    public static String ARG_ID;

	/**
	 * With arguments, the form shows the activity's existing measure. Without them, it starts from
	 * the current time and keeps that time updated every minute.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Log.d("AddMeasFragment", "OnCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_add_meas, container, false);
          
	    // Inicjalizacja pol tekstowych widoku
	    textTags = (TextView) fragmentView.findViewById(R.id.text_add_meas_tags);
	    textGlycemia = (TextView) fragmentView.findViewById(R.id.text_add_meas_glycemia);
	    textGlycemia.setOnClickListener(this);
	    textInsulin = (TextView) fragmentView.findViewById(R.id.text_add_meas_insulin);
	    textInsulinKind = (TextView) fragmentView.findViewById(R.id.text_add_meas_insulin_kind);
	    textCategory = (TextView) fragmentView.findViewById(R.id.text_add_meas_category);
	    textWw = (TextView) fragmentView.findViewById(R.id.text_add_meas_ww);
	    textKcal = (TextView) fragmentView.findViewById(R.id.text_add_meas_kcal);
	    
        // Inicjalizacja przycisku wyboru daty
        buttonDate = (Button) fragmentView.findViewById(R.id.button_add_meas_date);
        buttonDate.setOnClickListener(this);

        // Inicjalizacja przycisku wyboru czasu
        buttonTime = (Button) fragmentView.findViewById(R.id.button_add_meas_time);
        buttonTime.setOnClickListener(this);        

		// Inicjalizacja przycisku wyboru tagow
		buttonTags = (Button) fragmentView.findViewById(R.id.button_add_meas_tags);
        buttonTags.setOnClickListener(this);
        
        // Inicjalizacja przycisku wyboru wartosci glikemii
 		buttonGlycemia = (Button) fragmentView.findViewById(R.id.button_add_meas_glycemia);
 		buttonGlycemia.setOnClickListener(this);
        
        // Inicjalizacja przycisku wyboru dawki i typu insuliny
 		buttonInsulin = (Button) fragmentView.findViewById(R.id.button_add_meas_insulin);
 		buttonInsulin.setOnClickListener(this);   
 	    
 		// Inicjalizacja przycisku wyboru spozytego posilku
 		buttonMeal = (Button) fragmentView.findViewById(R.id.button_add_meas_meal);
 		buttonMeal.setOnClickListener(this);  
        
 	    // Inicjalizacja przycisku zapisu pomiaru
        buttonSaveMeas = (Button) fragmentView.findViewById(R.id.button_add_meas_save_meas);
        buttonSaveMeas.setOnClickListener(this);
        
        // Pobierz argumenty wywolania
        Bundle args = getArguments();
        this.returnMode = false;
        this.editMode = false;
        
        // setFields must run before setOldTime. setOldTime parses the button texts that setFields
        // writes, and it seeds the picker fields from them.
        if (null != args){
        	
        	// Pobierz obiekt pomiaru
        	this.measure = ((AddMeasActivity) getActivity()).measure;
        	
        	// Ustaw wartosci pol widoku dla pomiaru
        	setFields();
        	
        	// Przelicz dla ustawianych wartosci
        	setOldTime();
        	
        	// Wybierz opcje trybu fragmentu
        	int option = args.getInt("option", -1);

        	// A missing option gives -1, which leaves both flags false. 0 turns on return mode and
        	// 1 turns on edit mode.
        	switch (option){
        	case 0:
        		this.returnMode = true;
        		break;
        	case 1:
        		this.editMode = true;
        		break;
        	}
        }        
        else {
        	
        	// Ustaw biezace wartosci czasowe
            setTimeNow();
            	
            // Ustaw wstepnie pola widoku
            buttonDate.setText(date);
            buttonTime.setText(time);
            
            // Ustaw licznik do aktualizowania biezacego czasu
            setTimer();
            
            // Tworzymy pusty obiekt pomiaru
            this.measure = new Measure();
        }
        
        return fragmentView;
	}
	
	/**
	 * This timer exists only when the form starts without arguments. Its task re-reads the clock
	 * and rewrites the date and time buttons.
	 */
	public void setTimer(){
		this.timer = new Timer();
		this.timerHandler = new Handler();
	    this.myTask = new TimerTask() {
        	public void run() {
	            // TimerTask runs on the timer's own thread. Posting to a Handler created during
	            // onCreateView moves the view updates onto the UI thread.
	            timerHandler.post(new Runnable() {
	                public void run() {
	                	// Pobierz biezaca date i czas
	                	setTimeNow();
	                	// Ustaw wartosc dla przycisku daty i czasu
	                	buttonDate.setText(date);
	                	buttonTime.setText(time);
	                }
	            });
        	}
        };
        // The first tick comes one minute after start, then one every minute. The buttons already
        // show the current time from onCreateView.
        this.timer.schedule(myTask, 60000, 60000);
    }
   

	public void onClick(View v) {		
		switch (v.getId()){
		
		case R.id.button_add_meas_date:
			// Tworzenie okna wyboru daty
			DatePickerDialog datePicker = new DatePickerDialog(
					getActivity(), datePickerListener, Year, Month, Day);
			datePicker.show();
			break;
			
		case R.id.button_add_meas_time:
			// Tworzenie okna wyboru czasu
			TimePickerDialog timePicker = new TimePickerDialog(
								getActivity(), timePickerListener, Hour, Minute, true);
			timePicker.show();
			break;
			
		case R.id.button_add_meas_glycemia:
			// getFields copies the view into the measure before it goes to the listener, so the
			// next screen gets every value entered so far.
			itemCallback.onItemSelected(2, getFields());
			break;
			
		case R.id.button_add_meas_insulin:
			itemCallback.onItemSelected(3, getFields());
			break;
			
		case R.id.button_add_meas_tags:
			itemCallback.onItemSelected(1, getFields());
			break;
			
		case R.id.button_add_meas_meal:
			itemCallback.onItemSelected(4, getFields());
			break;
			
		// A save is refused while the chosen date and time are later than now. In creator mode,
		// calling myTask.run() directly posts an immediate refresh to the current time, even after
		// the time picker has cancelled the timer.
		case R.id.button_add_meas_save_meas:
			// Sprawdz czy wartosci czasowe sa aktualne
			if (!isAfterToday()){
				// Otworz baze danych
				measTable = MeasuresData.getInstance(getActivity());
				// Uzupelnij obiekt pomiaru
				getFields();
				// Zapisz go do bazy danych lub zaktualizuj go
				if (this.editMode)
					measTable.updateMeas(this.measure);
				else
					measTable.addMeas(this.measure);
				// Jesli jestes w kreatorze to odswiez biezacy czas
		        if (!this.editMode && !this.returnMode)
		        	this.myTask.run();
		        // Przejdz do glownego okna
				itemCallback.onItemSelected(6, getFields());
			} 
			// Wyswietl informacje o przekroczeniu biezaca date i czas
			else 
				Toast.makeText(getActivity(), R.string.info_after_now, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	        // Proba inicjalizacji okna aktywnosci jako fragmentu
	        try {
	        	// A failed cast is rethrown with a clear message at attach time, before any click
	        	// can reach a null callback.
	        	itemCallback = (OnItemSelectedListener) activity;
	        } 
	        // Obsluga wyjatku inicjalizacji
	        catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement OnItemSelectedListener");
	        }
	}
	
	 // Funkcja pobiera pola tekstowe widoku pomiaru do obiektu pomiaru
    private Measure getFields(){
	
    // Przypisz ID z moeliwoscia edycji
	if (!this.editMode)
		this.measure.id = -1;
	
	// Przypisz date
	this.measure.date = buttonDate.getText().toString();
	
	// Przypisz czas
	this.measure.time = buttonTime.getText().toString();

	// Przypisz tagi
	this.measure.tags = textTags.getText().toString();
	
	
	// Przypisz glikemie
	List<String> glycemia_items = Arrays.asList(textGlycemia.getText().toString().split("\\s+"));
	// The text is expected as a value and a unit separated by whitespace, giving two tokens; for
	// example "120 mg/dl" gives "120". Empty or single-token text leaves the measure's previous
	// value unchanged.
	if (glycemia_items.size() == 2)
		this.measure.glycemia = glycemia_items.get(0);
	
	// Przypisz rodzaj insuliny
	this.measure.insulinKind = textInsulinKind.getText().toString();
	
	// Przypisz dawke insuliny
	this.measure.insulin = textInsulin.getText().toString();
	
	// Przypisz kategorie posilku
	this.measure.category = textCategory.getText().toString();
	
	// Przypisz ww
	List<String> ww_items = Arrays.asList(textWw.getText().toString().split("\\s+"));
	// setFields writes ww and kcal back as the value, one space and the unit, which keeps the
	// two-token shape read here.
	if (ww_items.size() == 2)
		this.measure.ww = ww_items.get(0);
	
	// Przypisz kcal
	List<String> kcal_items = Arrays.asList(textKcal.getText().toString().split("\\s+"));
	if (kcal_items.size() == 2)
		this.measure.kcal = kcal_items.get(0);
	
	// Outside edit mode the id was reset to -1, so only updateMeas ever receives a stored id.
	return this.measure;
}
    
    // Funkcja ustawia pola tekstowe widoku pomiaru z obiektu pomiaru
    private void setFields(){
    	
	// Ustaw date
	buttonDate.setText(this.measure.date);
	
	// Ustaw czas
	buttonTime.setText(this.measure.time);

	// Ustaw tagi
	if ((this.measure.tags != null) && !this.measure.tags.isEmpty()) 
		textTags.setText(this.measure.tags);
	
	// Ustaw glikemie
	if ((this.measure.glycemia != null) && !this.measure.glycemia.isEmpty()) 
		textGlycemia.setText(this.measure.glycemia);
	
	// Ustaw wartosc insuliny
	if ((this.measure.insulin != null) && !this.measure.insulin.isEmpty()) 
		textInsulin.setText(this.measure.insulin);
	
	// Ustaw rodzaj insuliny
	if ((this.measure.insulinKind != null) && !this.measure.insulinKind.isEmpty()) 
		textInsulinKind.setText(this.measure.insulinKind);
	
	// Ustaw kcategorie posilku
	if ((this.measure.category != null) && !this.measure.category.isEmpty()) 
		textCategory.setText(this.measure.category);
	
	// Ustaw ww
	if ((this.measure.ww != null) && !this.measure.ww.isEmpty()) 
		textWw.setText(this.measure.ww.toString()+" "+getResources().getString(R.string.ww));
	
	// Ustaw kcal
	if ((this.measure.kcal != null) && !this.measure.kcal.isEmpty()) 
		textKcal.setText(this.measure.kcal.toString()+" "+getResources().getString(R.string.kcal));	
}
    
    // Funkcja ustawia pola czasu dla aktualnego czasu z kalendarza
    void setTimeNow(){
		// Pobierz biezacy czas
		c = Calendar.getInstance();
			
		// Konwertuj go do milisekund
		DateInMill = c.getTimeInMillis();
			
		// Pobierz poszczegolne tego czasu
		Year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the months that need a leading zero are those below 9.
		// For example, Day 5 and Month 2 give "05/03/" followed by the year.
		Month = c.get(Calendar.MONTH);
		Day = c.get(Calendar.DAY_OF_MONTH);
		Hour = c.get(Calendar.HOUR_OF_DAY);
		Minute = c.get(Calendar.MINUTE);
			
		// Utworz stringi czasowe (miesiac liczony od 0)
		if ((Month<9) && (Day<10))
			date = "0" + Day + "/0" + (Month + 1) + "/" + Year;
		else if (Month<9)
			date = Day + "/0" + (Month + 1) + "/" + Year;
		else if (Day<10)
			date = "0" + Day + "/" + (Month + 1) + "/" + Year;
		else 
			date = Day + "/" + (Month + 1) + "/" + Year;
			
		// Hours and minutes are zero-padded to two digits; for example, Hour 7 and Minute 4 give
		// "07:04".
		if ((Minute<10) && (Hour<10))
			time = "0" + Hour + ":" + "0" + Minute;
		else if (Minute<10)
			time = Hour + ":" + "0" + Minute;
		else if (Hour<10)
			time = "0" + Hour + ":" + Minute;
		else 
			time = Hour + ":" + Minute;
	}
    
    // Funkcja zwraca, czy data jest pozniejsza od aktualnej
    private boolean isAfterToday() {
    	// Stworz puste logowanie daty i czasu
    	boolean isAfter = false;
    	// Stworz formater dla daty i czasu
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy H:m");
		// If the text cannot be parsed, the method returns false and the save goes ahead.
		try {
			// Stworz wartosc daty i czasu jako string
			Date strDate = sdf.parse(this.buttonDate.getText().toString() + " " +
										this.buttonTime.getText().toString());
			// Sprawdz czy data wykraca poza pozwolony zakres uzytkowania
			if (new Date().before(strDate)) {
				// The parsed value has zero seconds while now has its real seconds, so a time in
				// the current minute does not count as later.
				isAfter = true;
			}
		} 
		// Przechwyc wyjatek
		catch (ParseException e) {
			e.printStackTrace();
		}
		// Powroc z wariacja metody
		return isAfter;
	}
    
    // Funkcja ustawia pola czasu dla zapisanych w obiekcie pomiaru wartosci
    void setOldTime(){
		// Pobierz nowa instancje kalendarza
		c = Calendar.getInstance();

		// Pobierz date obiektu pomiaru
		SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy H:m");
		// Sprobuj parsowac date
		try {
			// This reads the button texts, so setFields must have filled them first.
			Date oldDate = sdf.parse(this.buttonDate.getText().toString() + " " +
										this.buttonTime.getText().toString());
			// Ustaw wartosc kalendarza dla daty pomiaru
			c.setTime(oldDate);
		} 
		// Przechwyc wyjatek
		catch (ParseException e) {
			// If parsing fails, the calendar keeps the current time, and the fields below take
			// their values from now.
			e.printStackTrace();
		}
		
		// Pobierz poszczegolne tego czasu
		Year = c.get(Calendar.YEAR);
		Month = c.get(Calendar.MONTH);
		Day = c.get(Calendar.DAY_OF_MONTH);
		Hour = c.get(Calendar.HOUR_OF_DAY);
		Minute = c.get(Calendar.MINUTE);
			
		// Utworz stringi datowe
		if ((Month<9) && (Day<10))
			date = "0" + Day + "/0" + (Month + 1) + "/" + Year;
		else if (Month<9)
			date = Day + "/0" + (Month + 1) + "/" + Year;
		else if (Day<10)
			date = "0" + Day + "/" + (Month + 1) + "/" + Year;
		else 
			date = Day + "/" + (Month + 1) + "/" + Year;
			
		// Utworz stringi czasowe
		if ((Minute<10) && (Hour<10))
			time = "0" + Hour + ":" + "0" + Minute;
		else if (Minute<10)
			time = Hour + ":" + "0" + Minute;
		else if (Hour<10)
			time = "0" + Hour + ":" + Minute;
		else 
			time = Hour + ":" + Minute;
	}
	
	@Override
	public void onDestroy() {
		// Only creator mode has a timer; it stops with the form.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	// Stworz obsluge wyboru daty
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener(){

		// This only changes Year, Month and Day. The hour and minute already in c are kept when
		// DateInMill is recomputed. In creator mode the minute tick stops, as for a picked time.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// Przypisz nowe pola daty
			Year = selectedYear;
			Month = selectedMonth;
			Day = selectedDay;
			
			// Jesli data miesiaca i dnia jezowo jednocyfrowa to dodaj 0
			if ((Month<9) && (Day<10))
				buttonDate.setText("0" + Day + "/0" + (Month + 1) + "/" + Year);
			else if(Month<9)
				buttonDate.setText(Day + "/0" + (Month + 1) + "/" + Year);
			else if(Day<10)
				buttonDate.setText("0" + Day + "/" + (Month + 1) + "/" + Year);
			else 
				buttonDate.setText(Day + "/" + (Month + 1) + "/" + Year);
			
			// Zaktualizuj kalendarz z polem daty biezacej
			c.set(Calendar.YEAR, Year);
			c.set(Calendar.MONTH, Month);
			c.set(Calendar.DATE, Day);
			if (!editMode && !returnMode)
				myTask.cancel();
			DateInMill = c.getTimeInMillis();
		}
    };
	// Stworz obsluge wyboru czasu
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener(){

		// This changes only the hour and minute. The date already in c is kept.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			// Przypisz nowe wartosci zmiennych daty
	        Hour = hourOfDay;
	        Minute = minute;
	        
	        // Jesli czas jest jednocyfrowy to dodaj 0 przed jego tekstem
	        if ((Minute<10) && (Hour<10))
				buttonTime.setText("0" + Hour + ":" + "0" + Minute);
	        else if(Minute<10)
				buttonTime.setText(Hour + ":" + "0" + Minute);
	        else if(Hour<10)
				buttonTime.setText("0" + Hour + ":" + Minute);
			else 
				buttonTime.setText(Hour + ":" + Minute);
	        
	        // Zaktualizuj kalendarz
	        c.set(Calendar.HOUR_OF_DAY, Hour);
			// In creator mode, cancelling the task stops the next minute tick from overwriting the
			// time the user just picked.
			c.set(Calendar.MINUTE, Minute);
			
			// Jesli fragment nie jest w trybie obslugi edycji pomiaru
	        if (!editMode && !returnMode)
	        	// To zatrzymaj dodatkowe zliczanie czasu
	        	myTask.cancel();
			DateInMill = c.getTimeInMillis();
		}
    };
}
