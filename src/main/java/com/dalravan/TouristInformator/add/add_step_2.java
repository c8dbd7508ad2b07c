/*
 * Second step of adding a unit: a form for location, name, address, contact details, capacities,
 * sub-subcategory, classification and an optional photo. onCreate shows or hides fields according
 * to the category stored in Globals, wires the listeners, and starts GetSubSubCats, which loads
 * sub-subcategories and cities in the background and fills the spinner and the autocomplete field.
 * The Next button checks city, name and address in that order and marks the first missing one in
 * red. When all three are present, it copies every field into the shared NewUnitate and opens
 * add_step_3. A chosen photo comes back through onActivityResult, which stores its path and shows
 * a subsampled preview.
 */
package com.dalravan.TouristInformator.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalravan.TouristInformator.City;
import com.dalravan.TouristInformator.Globals;
import com.dalravan.TouristInformator.ImageManager.ManagedImageView;
import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.Subcategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class add_step_2 extends Activity {

	/**
	 * Set in onCreate to the latest instance. Dialogs, adapters and intents in this class use it
	 * as their context.
	 */
	private static add_step_2 instance;
	
	Globals GlobalVariables;
	
	public static add_step_2 getInstance(){
		return instance;
	}
	
	/**
	 * Location of the chosen image. For the camera it is set before launching, and the camera
	 * writes the picture there.
	 */
	private Uri mImageCaptureUri;
	/**
	 * The two request codes tell onActivityResult whether the result came from the camera or from
	 * a file picker.
	 */
	private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;
	
	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.add_unit_step2);

        instance = this;
        // Restores the camera target saved in onSaveInstanceState, so a result arriving after
        // re-creation still finds its path.
        if(savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		
		GlobalVariables=(Globals)getApplicationContext();
		GlobalVariables.setLanguage();
		
		// Category number set by add_step_1. It decides below which capacity and classification
		// fields are visible.
		Integer katID=GlobalVariables.getAddedUnitate().getcategory();
		
		EditText editable = (EditText) findViewById(R.id.edUnitName);
		editable.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
						// Typing replaces the background with a fresh default drawable. This
						// removes the red color filter the Next button put on the old background.
						EditText _ed=(EditText)findViewById(R.id.edUnitName);
						_ed.setBackgroundResource(android.R.drawable.edit_text);
						_ed.invalidate();
			}});
		
		editable = (EditText) findViewById(R.id.edAdresa);
		editable.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
						EditText _ed=(EditText)findViewById(R.id.edAdresa);
						_ed.setBackgroundResource(android.R.drawable.edit_text);
						_ed.invalidate();
			}});
		
		Spinner spi = (Spinner) findViewById(R.id.spinnerClassification);
		EditText edCamere = (EditText) findViewById(R.id.edCamere);
		if(katID == 1) {
			spi.setVisibility(View.VISIBLE);
			edCamere.setVisibility(View.VISIBLE);
		}
		else{
			spi.setVisibility(View.GONE);
			edCamere.setVisibility(View.GONE);
		}
		EditText edLocuri = (EditText) findViewById(R.id.edLocuri);
		if(katID == 1 || katID == 2) {
			edLocuri.setVisibility(View.VISIBLE);
		}
		else{
			edLocuri.setVisibility(View.GONE);
		}
				
		final AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.edLocation);
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				View itemView = arg1;
				
				// Only a suggestion row whose tag holds a City updates the unit's city. The red
				// tint is removed the same way, by resetting the background.
				if(itemView.getTag()!=null){
					City selectedCity=(City)itemView.getTag();
					GlobalVariables.getAddedUnitate().setCity(selectedCity);
					AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.edLocation);
					actv.setBackgroundResource(android.R.drawable.edit_text);
				}
			}});
		
		Button btnNext=(Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScrollView csrv=(ScrollView)findViewById(R.id.scroll);
				
				// Checks run in order (city, then name, then address), and only the first missing
				// one is highlighted and focused.
				if(GlobalVariables.getAddedUnitate().getCity()==null)
				{
					AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.edLocation);
					actv.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
					actv.invalidate();
					
					// Scrolls so the offending field's top edge is in view before focusing it.
					csrv.scrollTo(0, actv.getTop());
					actv.requestFocus();
				}else {
					NewUnitate nu = GlobalVariables.getAddedUnitate();
					
					EditText edt=(EditText)findViewById(R.id.edUnitName);
					nu.setUnitateName(edt.getText().toString());
					
					// Text made only of whitespace counts as empty, but the untrimmed text is what
					// gets stored.
					if(nu.getUnitateName().trim().equalsIgnoreCase(""))
					{
						edt.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
						edt.invalidate();
						
						csrv.scrollTo(0, edt.getTop());
						edt.requestFocus();
					}else {
						edt=(EditText)findViewById(R.id.edAdresa);
						nu.setAddress(edt.getText().toString());
						
						if(nu.getAddress().trim().equalsIgnoreCase(""))
						{
							edt.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
							edt.invalidate();
							
							csrv.scrollTo(0, edt.getTop());
							edt.requestFocus();
						}else {
							edt=(EditText)findViewById(R.id.edTelefon);
							nu.setTelefon(edt.getText().toString());
							
							edt=(EditText)findViewById(R.id.edEmail);
							nu.setEmail(edt.getText().toString());
							
							edt=(EditText)findViewById(R.id.edWebsite);
							nu.setWebsite(edt.getText().toString());
							
							edt=(EditText)findViewById(R.id.edDescription);
							nu.setDescription(edt.getText().toString());
							
							edt=(EditText)findViewById(R.id.edCamere);
							// The room and seat fields are read even when the category hides them.
							// A hidden field gives whatever text it holds.
							nu.setRoomCapacitate(edt.getText().toString());
							
							edt=(EditText)findViewById(R.id.edLocuri);
							nu.setCapacitate(edt.getText().toString());
							
							Spinner spi=(Spinner)findViewById(R.id.spinnerSubSubCat);
							// The selected Subcategory comes from the SubSubCatAdapter set in
							// GetSubSubCats.onPostExecute.
							nu.setSubSubCat((Subcategory)spi.getSelectedItem());
							
							spi=(Spinner)findViewById(R.id.spinnerClassification);
							// Map spinner positions to classification IDs
							switch(spi.getSelectedItemPosition()) {
							case 6:
								nu.setClassificationID(13);
								break;
							case 7:
								nu.setClassificationID(6);
								break;
							case 8:
								nu.setClassificationID(7);
								break;
							case 9:
								nu.setClassificationID(8);
								break;
							case 10:
								nu.setClassificationID(9);
								break;
							// Positions 0 to 5 are used directly as the ID. For example, position
							// 3 gives ID 3, while position 7 gives ID 6 through the cases above.
							default:
								nu.setClassificationID(spi.getSelectedItemPosition());	
							}
							
							// Position 0 stores no classification text. Any later position stores
							// the spinner item's text as shown.
							if(spi.getSelectedItemPosition() > 0){								
								nu.setClassificationString(spi.getSelectedItem().toString());							
							}
							
							startActivity(new Intent(add_step_2.getInstance(), add_step_3.class));
						}
					}								
				}
			}
		});
		
		// Dialog item 0 opens the camera and item 1 opens a file picker. onClick below relies on
		// this order.
		final String [] items			= new String [] {getString(R.string.review_image_fromCamera), getString(R.string.review_image_fromSD)};                
	    ArrayAdapter<String> adapter	= new ArrayAdapter<String> (getInstance(), android.R.layout.select_dialog_item,items);
	    AlertDialog.Builder builder		= new AlertDialog.Builder(getInstance());
	 
	    builder.setTitle(getString(R.string.review_select_image));
	    
	    builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
	        public void onClick( DialogInterface dialog, int item ) {
	            if(item == 0) {
	                Intent intent 	 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                File file		 = new File(Environment.getExternalStorageDirectory(),
	                					  "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
	                // Kept in a field because the camera returns no URI. onActivityResult reads
	                // the path from here; onSaveInstanceState keeps it if the screen is re-created.
	                mImageCaptureUri = Uri.fromFile(file);
	 
	                try {
	                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	                    // This extra is only passed to the camera app; onActivityResult reads the
	                    // picture from mImageCaptureUri, not from returned data.
	                    intent.putExtra("return-data", true);
	 
	                    startActivityForResult(intent, PICK_FROM_CAMERA);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	 
	                dialog.cancel();
	            } else {
	            	Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);
	                // The chooser lets the user pick any app that can return an image. Its result
	                // comes back under PICK_FROM_FILE.
	                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
	            }
	        }
	    } );
	    
	    // Built once in onCreate and shown again on each click while no image is attached.
	    final AlertDialog dialog 		= builder.create();
		
	    Button btnImage = (Button)findViewById(R.id.btnAddImage);
	    // The tag is 0 while no image is attached and 1 after onActivityResult shows one. A click
	    // either opens the dialog or removes the image.
	    btnImage.setTag(0);
	    btnImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With tag 1, the click removes the image: it hides the preview, restores the add
				// label and clears the unit's image path to an empty string.
				if((Integer) v.getTag()==0)
				{
					dialog.show();
				}else {
					ManagedImageView miv=(ManagedImageView)findViewById(R.id.unit_image);
					miv.setVisibility(View.GONE);
					v.setTag(0);
					((Button)v).setText(getString(R.string.addunit_buttonaddfoto));
					GlobalVariables.getAddedUnitate().setUnitImage("");
				}
			}
		});
	    
	    // The category is passed as a string. doInBackground trims it before building the fetcher.
	    new GetSubSubCats().execute(new String[]{String.valueOf(GlobalVariables.getAddedUnitate().getcategory())});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that the camera target path survives if this activity is destroyed and
		// re-created while the camera runs.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
		// A cancelled or failed pick leaves the current image, path and button state untouched.
		if (resultCode != RESULT_OK) return;
        
        String path="";
 
        // A file pick first asks the media store for the file path. If the provider gives no path,
        // the URI's own path is used.
        if (requestCode == PICK_FROM_FILE) {
        	mImageCaptureUri = data.getData();
            path = getRealPathFromURI(mImageCaptureUri); //from Gallery
			         
            if (path == null)
                path = mImageCaptureUri.getPath(); //from File Manager
        } else {
        	// For the camera, the path is the file named before launch, read from the field
        	// restored after re-creation.
        	path = mImageCaptureUri.getPath();
        }
        
        GlobalVariables.getAddedUnitate().setUnitImage(path);
        
        ManagedImageView miv=(ManagedImageView)findViewById(R.id.unit_image);
        
        BitmapFactory.Options _opt=new BitmapFactory.Options();
    	// With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and returns no
    	// bitmap.
    	_opt.inJustDecodeBounds=true;
    	
    	BitmapFactory.decodeFile(path, _opt);
    	
    	// Find a subsampling factor that keeps the preview below 30000 pixels
    	int _scale = 1;
    	// The pixel count is divided by scale squared in double arithmetic. For a 400x300 image,
    	// 120000 exceeds 30000 at scale 1, while scale 2 gives exactly 30000, which is not
    	// greater, so the loop stops at 2.
    	while((_opt.outWidth * _opt.outHeight * (1 / Math.pow(_scale, 2))) > 30000) {
    	   _scale++;
    	}
    	
        // The subsampling factor is set before the path is given to the view.
        miv.setSubsampling(_scale);
        miv.setImage(path);
        miv.setVisibility(View.VISIBLE);
        
        Button btnAddPhoto=(Button)findViewById(R.id.btnAddImage);
        btnAddPhoto.setText(getString(R.string.addunit_buttondeletefoto));
        btnAddPhoto.setTag(1);
    }

    /**
     * Reads the DATA column of the first row for the given content URI. It returns null when
     * managedQuery gives no cursor, which triggers the path fallback in onActivityResult.
     */
    public String getRealPathFromURI(Uri contentUri) {
    	String               s       = null;
        String[] proj	= { MediaStore.Images.Media.DATA };
        Cursor cursor	= managedQuery(contentUri, proj, null, null, null);
        
        if(cursor != null) {
            int column_index	= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            s					= cursor.getString(column_index);
        }
        
        return s;
    }
    
    /**
     * Runs both network fetches off the UI thread. The progress dialog is shown from onPreExecute
     * until onPostExecute.
     */
    public class GetSubSubCats extends AsyncTask<String, Void, List<Subcategory>>
	{
		ProgressDialog pd;
		String catID;
		private ArrayList<City> cityList;
		
		
		@Override
		protected List<Subcategory> doInBackground(String... params) {
			
			// The first parameter is the category ID. Surrounding spaces are trimmed before it is
			// sent to the service.
			catID=params[0].trim();
			
			SubSubCatFetcher sscf= new SubSubCatFetcher(
					GlobalVariables.getLanguage(), catID,getApplicationContext());
			List<Subcategory> subsubcatResult = sscf.Fetch();
			
			// The city list is fetched in the same task with an empty second argument.
			// onPostExecute reads it from the field below.
			CityFetcher cf=new CityFetcher(GlobalVariables.getLanguage(),"",getApplicationContext());
			cityList=cf.Fetch();
			
			return subsubcatResult;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
	    	pd = ProgressDialog.show(add_step_2.getInstance(), "",getString(R.string.review_dialogtext), true);
		}
		
		@Override
		protected void onPostExecute(List<Subcategory> result) {
			// The city adapter is attached only when the sub-subcategory fetch returned a list. A
			// null result leaves both the spinner and the location field without adapters.
			if(result!=null) {	
				Spinner sp=(Spinner)findViewById(R.id.spinnerSubSubCat);
				
				sp.setAdapter(new SubSubCatAdapter(add_step_2.getInstance(),result));

				if(cityList!=null){
					AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.edLocation);
					actv.setAdapter(new CityAdapter(add_step_2.getInstance(),cityList));
				}
				
				super.onPostExecute(result);	
			}

			// The progress dialog is dismissed whether or not the fetch succeeded.
			pd.cancel();
		}
	}
    
    /**
     * Cache of the children views for a row
     * 
     */
    protected static class SubSubCatView {

            protected TextView subsubcat_name;
            protected String subsubcat_id;
    }
}
