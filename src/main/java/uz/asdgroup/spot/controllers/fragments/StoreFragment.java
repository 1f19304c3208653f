/*
 * Shows and edits the user's store: name, address, phone number, location, categories and accepted
 * pay types. On view creation it fills the form from the locally stored store, then sends a GET to
 * me/store, and each successful answer is written to StoreDB and rebound. Location and categories
 * come back from picker activities through onActivityResult, while pay types are toggled in a
 * multi-choice dialog over payTypes. The done item validates the form and sends a PUT with action
 * id 2; only that answer, with saving set, marks the user as having a store, starts a sync and
 * finishes the activity.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.CategoriesActivity;
import uz.asdgroup.spot.controllers.activities.LocationsActivity;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.storage.models.Pay;
import uz.asdgroup.spot.storage.models.Store;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.models.options.OptionComponents.Trees;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.storage.sqlite.LocationsDB;
import uz.asdgroup.spot.storage.sqlite.StoreDB;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.PhoneNumberFormatter;
import uz.asdgroup.spot.utils.Validator;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.views.adapters.DialogAdapterPay;
import uz.asdgroup.spot.views.widgets.CustomDialog;
import uz.asdgroup.spot.views.widgets.CustomDialog.Callback;
import uz.asdgroup.spot.views.widgets.CustomDialog.Data;

public class StoreFragment extends BaseFragment implements View.OnClickListener, Callback
{
	@Bind(R.id.locations)
	ViewGroup locations;
	@Bind(R.id.pay)
	ViewGroup pay;
	@Bind(R.id.categories)
	ViewGroup categories;
	@Bind(R.id.name)
	EditText name;
	@Bind(R.id.location)
	EditText address;
	@Bind(R.id.phone_number)
	EditText phone_number;
	
	/**
	 * Being final and set from constants, these two fields are compile-time constants, which lets
	 * onActivityResult use them as case labels.
	 */
	private final int categoriesRequestCode = 1;
	private final int locationRequestCode = 2;
	
	/**
	 * These hold the current picks; both feed the done check and are sent to the picker activities
	 * as the starting selection.
	 */
	private Trees selectedLocation;
	private ArrayList<Integer> selectedCategoryIds;
	private ArrayList<String> phoneNumbers;
	/**
	 * Holds three entries keyed by the JSON names they are sent under; onCreate seeds them and
	 * bindView replaces them from a loaded store.
	 */
	private List<Pay> payTypes;
	private CustomDialog dialog;
	private StoreDB storeDb;
	private LocationsDB locationsDb;
	private DialogAdapterPay payAdapter;
	private CategoriesDB categoriesDb;
	/**
	 * The load and the save responses both arrive in onRequestSuccess. This flag and the save's
	 * action id tell them apart.
	 */
	private Boolean saving = false;
	
	//-------------------------------
	// Control methods
	//-------------------------------
	public void bindView( Store store )
	{
		// With no store yet, the form starts with a phone number built from the one saved in
		// prefs, and the other fields stay as they are.
		if ( store == null )
		{
			String defPhone = AppUtils.getStoreNumber( new String[]{
					prefs.getPhone(),
			}, false );
			
			if ( !TextUtils.isEmpty( defPhone ) )
			{
				phone_number.setText( "" );
				phone_number.append( defPhone );
			}
		}
		else
		{
			// Refilled in place, since this list object is the one handed to payAdapter in
			// onCreate; notifyDataSetChanged and selectPayTypes then redraw the dialog rows and
			// the pay row.
			payTypes.clear();
			payTypes.add( new Pay( "accept_cash", getString( R.string.cash ), store.accept_cash ) );
			payTypes.add( new Pay( "accept_debit_card", getString( R.string.debit_card ), store.accept_debit_card ) );
			payTypes.add( new Pay( "accept_bank_clearing", getString( R.string.bank_clearing ), store.accept_bank_clearing ) );
			payAdapter.notifyDataSetChanged();
			ViewUtils.selectPayTypes( payTypes, pay );
			
			selectLocation( store.location_id );
			ViewUtils.selectCategories( store.getCategory_ids(), categories, categoriesDb );
			selectedCategoryIds = store.getCategory_ids();
			
			name.setText( "" );
			name.append( store.name );
			address.setText( "" );
			address.append( store.address );
			String store_number = AppUtils.getStoreNumber( store.phone_numbers, false );
			// A null number leaves whatever the field already shows.
			if ( store_number != null ) phone_number.setText( store_number );
		}
	}
	
	public void selectLocation( int locationId )
	{
		// A null lookup, such as for the 0 default from onActivityResult, clears selectedLocation
		// but leaves the row's text as it was, so the done check then fails.
		selectedLocation = locationsDb.getResultById( locationId );
		if ( selectedLocation != null ) ViewUtils.setViewDescription( locations, 2, selectedLocation.getName( getLang() ) );
	}
	
	//-------------------------------
	// Actions
	//-------------------------------
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// A picker closed without returning data leaves both selections as they were.
		if ( data == null ) return;

		switch ( requestCode )
		{
			case categoriesRequestCode:
				ArrayList<Integer> categories = data.getIntegerArrayListExtra( "selectedCategories" );
				if ( categories != null )
				{
					ViewUtils.selectCategories( categories, this.categories, categoriesDb );
					selectedCategoryIds = categories;
				}
				break;
			case locationRequestCode:
				selectLocation( data.getIntExtra( "location_id", 0 ) );
				break;
		}
	}
	
	@Override
	public void onClick( View view )
	{
		switch ( view.getId() )
		{
			case R.id.locations:
				Intent locationIntent = new Intent( getActivity().getApplicationContext(), LocationsActivity.class );
				// Passes the current pick so the picker can start from it; with none picked, no
				// extra is added.
				if ( selectedLocation != null ) locationIntent.putExtra( "location_id", selectedLocation.id );
				startActivityForResult( locationIntent, locationRequestCode );
				break;
			
			case R.id.categories:
				Intent intent = new Intent( getActivity().getApplicationContext(), CategoriesActivity.class );
				// selectedCategoryIds is null until bindView or a pick sets it, and is sent as it
				// is.
				intent.putIntegerArrayListExtra( "selectedCategories", selectedCategoryIds );
				startActivityForResult( intent, categoriesRequestCode );
				break;
			
			case R.id.pay:
				// onDialogResult switches on result.id against R.id.pay, the id given to the
				// dialog here.
				dialog.setId( view.getId() );
				dialog.setTitle( getString( R.string.request_pay ) );
				dialog.buildListMultiChoice( payAdapter );
				break;
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// The DB helpers, pay list and adapter are created here, before onCreateView, which reads
		// them through bindView.
		storeDb = new StoreDB( SpotApplication.databaseHelper );
		categoriesDb = new CategoriesDB( SpotApplication.databaseHelper );
		locationsDb = new LocationsDB( SpotApplication.databaseHelper );
		
		phoneNumbers = new ArrayList<>();
		payTypes = new ArrayList<>();
		// Defaults for a new store: cash and debit card on, bank clearing off.
		payTypes.add( new Pay( "accept_cash", getString( R.string.cash ), true ) );
		payTypes.add( new Pay( "accept_debit_card", getString( R.string.debit_card ), true ) );
		payTypes.add( new Pay( "accept_bank_clearing", getString( R.string.bank_clearing ), false ) );
		
		payAdapter = new DialogAdapterPay( getActivity(), payTypes, getLang() );
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		super.onCreateOptionsMenu( menu, inflater );
		enableOptionButton( R.id.done, menu );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_store, container, false );
		AppUtils.softInputHandlerAttach( view );

		setTitle( getString( R.string.store ) );
		// This must run before any bound field is touched below; the formatter is attached before
		// bindView, so a prefilled number passes through it too.
		ButterKnife.bind( this, view );
		dialog = new CustomDialog( getActivity() );
		dialog.setCallback( this );
		
		phone_number.addTextChangedListener( new PhoneNumberFormatter( phone_number ) );
		
		locations.setOnClickListener( this );
		categories.setOnClickListener( this );
		pay.setOnClickListener( this );
		
		// The locally saved store is shown first; the GET below then refreshes the form when its
		// answer reaches onRequestSuccess.
		bindView( storeDb != null ? storeDb.get() : null );
		
		// A GET loads the current store
		RequestBuilder builder = new RequestBuilder( Request.Method.GET, "JSON" );
		builder.build( "me/store" );
		startRequest( builder );
		ViewUtils.selectPayTypes( payTypes, pay );
		
		return view;
	}
	
	@Override
	public void onDialogResult( String tag, Data result )
	{
		switch ( result.id )
		{
			case R.id.pay:
				ViewUtils.selectPayTypes( payTypes, pay );
				break;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case R.id.done:
				
				Boolean ok = true;
				String storeName = name.getText().toString();
				String storeAddress = address.getText().toString();
				String store_number = phone_number.getText().toString();
				
				// A name, at least one category and a location are required; an empty address is
				// allowed.
				if ( TextUtils.isEmpty( storeName ) || selectedCategoryIds == null || selectedCategoryIds.size() <= 0 || selectedLocation == null )
					ok = false;
				
				// The phone check runs even when the form already failed, so its field error shows
				// alongside the alert.
				if ( !Validator.contactNumber( store_number ) )
				{
					phone_number.setError( getString( R.string.number_incorrect ) );
					phone_number.requestFocus();
					ok = false;
				}
				
				if ( !ok )
				{
					alert( getString( R.string.error ), getString( R.string.form_error ) );
					return false;
				}
				else
				{
					// Set before the request so that onRequestSuccess treats the matching answer
					// as the save's.
					saving = true;
					
					phoneNumbers.clear();
					// Sent as a single number: the phone_code string followed by the field's text
					// as reduced by getOnlyDigits.
					phoneNumbers.add( getString( R.string.phone_code ) + AppUtils.getOnlyDigits( store_number ) );
					
					HashMap store = new HashMap<>();
					store.put( "name", storeName );
					store.put( "location_id", selectedLocation.id );
					store.put( "address", storeAddress );
					store.put( "category_ids", selectedCategoryIds );
					store.put( "phone_numbers", phoneNumbers );
					
					// Adds accept_cash, accept_debit_card and accept_bank_clearing as top-level
					// keys, each with that pay type's current value.
					for ( Pay pay : payTypes )
						store.put( pay.key, pay.value );
					
					// A PUT saves the store; its action id tells its answer from a load's
					RequestBuilder builder = new RequestBuilder( Request.Method.PUT, "JSON" );
					builder.setActionId( 2 );
					builder.addParamsJson( store );
					builder.build( "me/store" );
					startRequest( builder );
				}
				
		}
		// The done case has no break, so a valid save also returns the base class's result.
		return super.onOptionsItemSelected( item );
	}
	
	@Override
	protected boolean onProgressCreate( int mode )
	{
		// Ignores the mode it is given and always asks the base class for mode 2.
		return super.onProgressCreate( 2 );
	}
	
	@Override
	public void onRequestError( RequestResult result, String error )
	{
		super.onRequestError( result, error );
		
	}
	
	@Override
	public void onRequestSuccess( RequestResult result )
	{
		super.onRequestSuccess( result );
		
		// Whichever request answered, a store parsed from it is saved locally and shown; a null
		// store skips everything below, including finishing after a save.
		Store store = result.getFromModel( Store.class );
		if ( store != null && storeDb != null )
		{
			//Update store at local db
			storeDb.update( store );
			
			//Bind new data
			bindView( store );
			
			//If saving then do some things
			if ( saving && result.actionId == 2 )
			{
				// Cleared first so a later answer is not taken as the save's.
				saving = false;
				
				//Mark the user as having a store
				UserDB userDb = new UserDB( SpotApplication.databaseHelper );
				// If no user row exists, only the has_store update is skipped.
				User user = userDb.get();
				if ( user != null )
				{
					user.has_store = true;
					userDb.update( user );
				}
				
				//Notify user about saving result
				toast( getString( R.string.market_saved ) );
				
				//Update all data models when save market successfully
				AppUtils.synchronize( getActivity(), new SyncStatus( SyncService.STEP_CONFIG ) );
				
				// Tells the calling activity the store was saved, then closes this screen.
				getActivity().setResult( Activity.RESULT_OK, null );
				getActivity().finish();
			}
		}
	}
	
	@Override
	public void onShowError( int mode, RequestResult result, String error )
	{
		// If the body is not JSON or lacks error.fields, the message stays empty and only the error
		// is shown.
		StringBuilder message = new StringBuilder();
		try
		{
			// Expects a body shaped like {"error": {"fields": {...}}}; extractErrorMessages
			// appends text from fields into message.
			JSONObject errorObject = new JSONObject( result.body );
			JSONObject fields = errorObject.getJSONObject( "error" ).getJSONObject( "fields" );
			
			extractErrorMessages( fields, message );
		}
		catch ( Exception e )
		{
			e.fillInStackTrace();
		}
		
		// This is always shown as an alert, whatever mode was passed, with any field messages
		// under the error text.
		super.onShowError( ERROR_MODE_ALERT, result, error + "\n\n" + message.toString() );
	}
}
