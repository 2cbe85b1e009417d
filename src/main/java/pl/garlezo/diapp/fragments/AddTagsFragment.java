package pl.garlezo.diapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.activites.AddMeasActivity;
import pl.garlezo.diapp.database.TagsData;
import pl.garlezo.diapp.helpers.AskDialogHelper;
import pl.garlezo.diapp.models.Tag;

/**
 * Multi-choice list of all stored tags. It pre-checks the measure's current tags, supports
 * long-click deletion and a dialog for new tags, and returns the selection as one string.
 */
public class AddTagsFragment extends ListFragment implements View.OnClickListener {
	
	OnAddTagsSelectedListener mCallback;
	
	ArrayAdapter<Tag> adapter;
	private TagsData tagsTable;
	private List<Tag> tagsList ;
	// Odniesienie do aktywnosci
	private AddMeasActivity mainActivity;
	
	Button buttonAddTags, buttonCancel;
	private boolean editMode;
	
	// Przekazanie tagow do okna glownego
	public interface OnAddTagsSelectedListener {
        /**
         * The tags come as one string of tag names joined by ", ", or as the unchanged previous
         * string on cancel.
         */
        public void OnAddTagsSelected(String tags);
    }	
	
	@Override
	public void onActivityCreated(Bundle savedState) {
		// This runs after onCreateView, so adapter, tagsTable and mainActivity are already set
		// here.
		Log.d("AddTagsFragment", "OnActivityCreated");
		super.onActivityCreated(savedState);		 
		 
		ListView lv = getListView();
	    
	    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				   
	    	// After confirmation, the tag is deleted from the database and then from the adapter.
	    	// The adapter removal updates the list on screen.
	    	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    		
	    		AskDialogHelper helper = new AskDialogHelper(getActivity(),
	    				getActivity().getString(R.string.ask_delete_tag));
	    		
	    		helper.buttonOk.setOnClickListener(new View.OnClickListener(){
	    			
	    			public void onClick(View v) {
	    				// Pobierz element tagu
	    				Tag t =  adapter.getItem(position);
	    				// Usun element tagu z bazy danych
	    				tagsTable.deleteTag(t.id);
	    				// Checks are kept by position: move those below the tag up one row
	    				for (int i = position; i < adapter.getCount(); i++)
	    					lv.setItemChecked(i, lv.isItemChecked(i + 1));
	    				// Usun element z tablicy
	    				adapter.remove(t);
	    				// Zamknij okno dialogowe
	    				helper.dialog.dismiss();
	    			}
	    			
	    		});
	    		
	    		// Pokaz okno dialogowe
	    		helper.dialog.show();
	    		// Obsluz zdarzenie
	    		return true;
	    	}
	    });  
	    
	    // Ustaw mozliwosc wielokrotnego wyboru elementow
	    lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    
	    // Odczytaj liczbe elementow listy
	    int len = adapter.getCount();
	    // Podziel stringa na czesci pozbawione bialych znakow
	    List<String> items = Arrays.asList(this.mainActivity.measure.tags.split("\\s*,\\s*"));
	    // Sprawdz wszystkie czesci
	    for (int i=0; i<len; i++){
	    	// The measure's tags are split on commas with any surrounding whitespace; for example,
	    	// "a , b" gives "a" and "b". A row is checked when its Tag's toString equals one of
	    	// these parts exactly.
	    	if (items.contains(adapter.getItem(i).toString()))
	    		lv.setItemChecked(i, true);
	    }
	}
	
	/**
	 * The title, the adapter built from every stored tag and the options menu are all set up here,
	 * before onActivityCreated marks the checked rows.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View fragmentView = inflater.inflate(R.layout.fragment_add_tags, container, false);
        Log.d("AddTagsFragment", "OnCreateView");
        
        // Pobierz referencje do aktywnosci fragmentu
        mainActivity = ((AddMeasActivity) getActivity());
        
        // Ustaw tytul activity
		getActivity().setTitle(getResources().getString(R.string.title_add_tags));
        
		// Pobierz dostep do bazy tagow
		tagsTable = TagsData.getInstance(getActivity());
		
		// Pobierz wszystkie tagi
		tagsList = tagsTable.getAllTags();
		 
		// Stworz adapter dla listy tagow
	    adapter = new ArrayAdapter<Tag>(getActivity(),
	    		android.R.layout.simple_list_item_multiple_choice, tagsList);
	    // Ustaw liste i jej adapter
	    setListAdapter(adapter);
	    // Zezwol na tworzenie menu
	    this.setHasOptionsMenu(true);
	    
	    // Inicjalizacja przyciskow widoku
        buttonAddTags = (Button) fragmentView.findViewById(R.id.add_tags_button_add);
        buttonAddTags.setOnClickListener(this);
        buttonCancel = (Button) fragmentView.findViewById(R.id.add_tags_button_cancel);
        buttonCancel.setOnClickListener(this);
        
        // Powrot widoku
        return fragmentView;
                 
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.fragment_add_tags, menu);
		
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Obsluga zdarzen wyboru menu
	    switch (item.getItemId()) {
	    case R.menu.add_tags_button_create:
	    	openNewTagDialog();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.add_tags_button_cancel:
			// Cancel returns the measure's tags unchanged.
			mCallback.OnAddTagsSelected(mainActivity.measure.tags);
			break;
		// Checked rows are joined with ", " and no leading separator; for example, two checked
		// tags give "a, b". This is the same separator onActivityCreated splits on.
		case R.id.add_tags_button_add:
			
			// Pobierz liste
			ListView view = getListView();
			
			// Pobierz liczbe elementow
			int len = view.getCount();
			
			// Pobierz tablice zaznaczen elementow
		    SparseBooleanArray checked = view.getCheckedItemPositions();
		    
		    // Stworz pusty string
		    String tags = "";
		    // Czytaj chcecked po kolei sprawdzajac ktore rekordy sa zaznaczone
		    for (int i=0; i<len; i++)
		    	// Obsluga zaznaczonych
		        if (checked.get(i)) 
		        	// Jesli string jest pusty to nie dodawaj wejsciowego przecinka
		        	if (tags.isEmpty())
		        		tags = adapter.getItem(i).toString();
		        	// Jesli nie to dodaj go
		        	else
		        		tags = tags + ", " + adapter.getItem(i).toString(); 
			// Przeslij liste tagow
		    mCallback.OnAddTagsSelected(tags);
		    break;
		}		
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	        // Sprobuj przypisac aktywnosc jako odbiorce tagow
	        try {
	            // A failed cast is rethrown at attach time with a clear message.
	            mCallback = (OnAddTagsSelectedListener) activity;
	        } 
	        // przechwyc wyjatek
	        catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement OnAddTagsSelectedListener");
	        }
	}
	
	/**
	 * The dialog stays open until a valid name is added or the user cancels.
	 */
	private void openNewTagDialog(){
		// Stworz konstruktor okna dialogowego
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Pobierz widok strony tworcyznego okna
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_tag, null);		
		
		// Pobierz referencje do przycisku
		final Button buttonOk = (Button) view.findViewById(R.id.dialog_new_tag_button_ok);
		Button buttonCancel = (Button) view.findViewById(R.id.dialog_new_tag_button_cancel);
		// Pobierz referencje do pola tekstowego okna
		final EditText tagNameField = (EditText) view.findViewById(R.id.dialog_tag_name);
		// Zdefiniuj wyglad okna dialogowego
		builder.setView(view)
			.setTitle(R.string.title_dialog_new_tag);
		// Tworz okno
		final AlertDialog dialog = builder.create();
		
		 	buttonOk.setOnClickListener(new View.OnClickListener(){
			
			// An empty name is rejected before duplicates are checked. The duplicate check
			// compares against the adapter's rows with case-sensitive equals. The adapter gets the
			// Tag returned by addTag, and long-click deletion passes that Tag's id to deleteTag.
			public void onClick(View v) {
				// Ustaw flage istniejacego tagu
        		boolean tagExists = false;
        		// Pobierz nazwe tagu z okna dialogowego
        		String newTagName = tagNameField.getText().toString().trim();
        		
        		// Pobierz liczbe tagow wyswietlonych w liscie
        		int len = adapter.getCount();
        		// Przejrzyj je po kolei
        		for(int i=0; i<len; i++)
        			// Sprawdz czy istnieje juz taki tag
        			if (adapter.getItem(i).toString().equals(newTagName))
        				tagExists = true;
        		
        		// Sprawdz czy tekst nie jest pusty
        		if (newTagName.isEmpty())
        			Toast.makeText(getActivity(), 
					R.string.info_empty_tag_name, Toast.LENGTH_SHORT).show();
        		// Sprawdz czy istnieje juz taki tag
        		else if (tagExists)
        			Toast.makeText(getActivity(), 
					R.string.info_tag_exists, Toast.LENGTH_SHORT).show();
        		// Jesli tekst nie jest pusty i tag nie istnieje to wpisz tag
        		else {
        			// Dodaj tag do bazy danych
        			Tag t = tagsTable.addTag(new Tag(newTagName));
        			// Odswiez liste tagow z bazy danych
        			tagsList = tagsTable.getAllTags();
        			// Dodaj do tablicy tagu z pelnymi danymi
        			adapter.add(t);
        			// Zamknij okno
        			dialog.dismiss();
        		}
				}	
		});
		
		// The dialog is made non-cancelable, so only these two buttons close it.
		buttonCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Okno zamykane tylko przyciskami
		dialog.setCancelable(false);
		// Wyswietl okno
		dialog.show();
	}
	
}
