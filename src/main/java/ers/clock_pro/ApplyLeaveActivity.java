/*
 * Collects a leave request, meaning an employee id from the launching intent, a from/to date
 * range, a leave type loaded from the local database and an optional attached document, and passes
 * it to LeaveBreakdownActivity as intent extras. onCreate wires the views and listeners, and
 * onResume reloads the leave types on a background thread, then posts the list swap back through a
 * main-looper handler. Both date pickers keep toDate from falling before fromDate. Tapping the
 * document area opens a system file chooser, and its result stores the chosen uri and shows the
 * file's display name.
 */
package ers.clock_pro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.LeaveType;
import ers.clock_pro.internet.ErsApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplyLeaveActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private final String TAG = ApplyLeaveActivity.class.getSimpleName();
    /**
     * Passed to startActivityForResult in performFileSearch and checked in onActivityResult, so
     * results for any other request code are ignored.
     */
    private static final int READ_REQUEST_CODE = 42;

    /**
     * Used both for the on-screen dates and for the "from" and "to" extras, so the breakdown
     * screen receives a four-digit year, month and day separated by slashes.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Both dates start as the current moment, time of day included. A picker replaces them with
     * midnight of the chosen day.
     */
    private Date fromDate = new Date();
    private Date toDate = new Date();

    private AppDatabase db;

    private ErsApi api;

    private Context context;
    private Handler handler;

    private LinearLayout fromOverlay;
    private LinearLayout toOverlay;

    private ConstraintLayout documentSelectC;

    private TextView fromT;
    private TextView toT;
    private TextView documentSelectT;

    private Spinner typeS;

    private EditText commentT;

    /**
     * Backing list of the spinner adapter. It is cleared and refilled only inside a runnable
     * posted to the main thread.
     */
    private List <LeaveType> leaveTypes = new ArrayList<>();
    private ArrayAdapter <LeaveType> adapter;

    /**
     * Set to the first loaded type while still null, and afterwards to whatever the spinner
     * reports. It stays null until one of these happens.
     */
    private LeaveType selectedLeaveType;
    private long employeeId = 0;

    private Button generateBreakdownB;

    private Uri activeUri = null;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        Log.d(TAG, "onCreate()" );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_apply_leave );

        // The extra may have been stored as an int or as a long. If the int read gives 0, because
        // the extra is missing, stored as a long or really zero, the long read is tried, and a
        // missing extra leaves the id at 0.
        if( (employeeId = getIntent().getIntExtra( "employee_id", 0 )) == 0 ) {
            employeeId = getIntent().getLongExtra( "employee_id", 0 );
        }

        context = this;
        // Bound to the main looper so background work in updateLeaveSelect and callers of
        // showToast can get back to the UI thread.
        handler = new Handler( getMainLooper() );
        db = AppDatabase.getInstance( getApplicationContext() );
        api = ErsApi.getInstance( getApplicationContext() );

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        fromOverlay = findViewById( R.id.from_date_overlay );
        toOverlay = findViewById( R.id.to_date_overlay );
        fromT = findViewById( R.id.date_from );
        toT = findViewById( R.id.date_to );
        documentSelectT = findViewById( R.id.document_label );
        typeS = findViewById( R.id.leave_type );
        commentT = findViewById( R.id.leave_comment );
        generateBreakdownB = findViewById( R.id.generate_breakdown_b );

        documentSelectC = findViewById( R.id.document_select_container );

        fromT.setText( format.format( fromDate ) );
        toT.setText( format.format( toDate ) );

        typeS.setOnItemSelectedListener( this );

        fromOverlay.setOnClickListener( getFromClick() );
        toOverlay.setOnClickListener( getToClick() );

        // Wraps leaveTypes itself rather than a copy, so refilling that list and calling
        // notifyDataSetChanged is enough to refresh the spinner.
        adapter = new ArrayAdapter <>( context, R.layout.support_simple_spinner_dropdown_item, leaveTypes );

        typeS.setAdapter( adapter );

        documentSelectC.setOnClickListener( getDocumentContainerClick() );

        generateBreakdownB.setOnClickListener( getGenerateBreakdownClick() );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so returning to this screen picks up any
        // change in the stored leave types.
        updateLeaveSelect();
    }

    public View.OnClickListener getToClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The dialog opens on the current end date, turning the Date fields back into
                // picker values by adding 1900 to the year.
                new DatePickerDialog( context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet( DatePicker view, int year, int month, int dayOfMonth ) {
                        // The old Date constructor takes the year minus 1900 and a zero-based
                        // month, and the picker's month is already zero-based, so it passes
                        // straight through.
                        toDate = new Date( year - 1900, month, dayOfMonth );

                        toT.setText( format.format( toDate ) );

                        // The test includes time of day. An unpicked fromDate still carries the
                        // current time, so choosing today as the end date also takes this branch
                        // and just resets toDate to the same day at midnight.
                        if( fromDate.after( toDate ) ) {
                            toDate = new Date( fromDate.getYear(), fromDate.getMonth(), fromDate.getDate() );

                            toT.setText( format.format( toDate ) );
                        }
                    }
                }, toDate.getYear() + 1900, toDate.getMonth(), toDate.getDate() ).show();
            }
        };
    }

    public View.OnClickListener getFromClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                new DatePickerDialog( context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet( DatePicker view, int year, int month, int dayOfMonth ) {
                        fromDate = new Date( year - 1900, month, dayOfMonth );

                        fromT.setText( format.format( fromDate ) );

                        // A start date after the end date pushes the end date forward to match,
                        // which leaves a single-day range.
                        if( fromDate.after( toDate ) ) {
                            toDate = new Date( fromDate.getYear(), fromDate.getMonth(), fromDate.getDate() );

                            toT.setText( format.format( toDate ) );
                        }
                    }
                }, fromDate.getYear() + 1900, fromDate.getMonth(), fromDate.getDate() ).show();
            }
        };
    }

    public void updateLeaveSelect() {
        Log.d( TAG, "updateLeaveSelection()" );

        AsyncTask.execute( new Runnable() {
            @Override
            public void run() {
                // The list is rebuilt on every resume so leave types added since the last visit
                // appear. It is built here and swapped into the adapter's list on the main thread.
                final List <LeaveType> loaded = new ArrayList<>();

                // The query runs off the main thread. The first type is taken as the default only
                // while nothing is selected, so an earlier choice survives a reload.
                for( LeaveType leaveType : db.leaveTypeDao().getAll() ) {
                    if( selectedLeaveType == null ) {
                        selectedLeaveType = leaveType;
                    }

                    loaded.add( leaveType );
                }

                // The adapter's list may only change and be notified on the main thread, so the
                // refresh is posted through the main-looper handler.
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling happen in one main-thread step, so the spinner
                        // never shows a half-built list.
                        leaveTypes.clear();
                        leaveTypes.addAll( loaded );
                        adapter.notifyDataSetChanged();
                    }
                } );
            }
        } );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The up arrow enabled in onCreate behaves like the back button. The item still goes on to
        // the superclass, whose result is returned.
        if( item.getItemId() == android.R.id.home ) {
            onBackPressed();
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onItemSelected( AdapterView <?> parent, View view, int position, long id ) {
        // The adapter holds LeaveType objects, so the item at the chosen position can be cast
        // directly.
        selectedLeaveType = (LeaveType) parent.getItemAtPosition( position );
    }

    @Override
    public void onNothingSelected( AdapterView <?> parent ) {

    }

    /**
     * Can be called from any thread because it posts the work. It shows a short, vertically
     * centred toast built from the image_toast layout with the message text filled in.
     */
    public void showToast( final String toastMessage ) {
        Log.d( TAG, "showToast()" );

        handler.post( new Runnable() {
            @Override
            public void run() {
                View toastContainer = getLayoutInflater().inflate(
                    R.layout.image_toast,
                    findViewById( R.id.image_toast_container ) );

                TextView msg = toastContainer.findViewById( R.id.toast_msg );

                msg.setText( toastMessage );

                Toast toast = new Toast( getApplicationContext() );
                toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
                toast.setDuration( Toast.LENGTH_SHORT );
                toast.setView( toastContainer );
                toast.show();
            }
        } );
    }

    private View.OnClickListener getGenerateBreakdownClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Null here means no leave type has loaded yet or the stored list is empty, so the
                // breakdown screen is never opened without a type.
                if( selectedLeaveType == null ) {
                    showToast( "Please select a leave type" );

                    return;
                }

                Intent intent = new Intent( getApplicationContext(), LeaveBreakdownActivity.class );
                intent.putExtra( "employee_id", employeeId );
                intent.putExtra( "leave_type_id", selectedLeaveType.getLocalId() );
                intent.putExtra( "from", format.format( fromDate ) );
                intent.putExtra( "to", format.format( toDate ) );
                // The comment is sent as typed and may be an empty string.
                intent.putExtra( "comment", commentT.getText().toString() );

                // An empty string stands for no attachment, so the receiver always finds the "uri"
                // key.
                if( activeUri != null ) {
                    intent.putExtra( "uri", activeUri.toString() );
                } else {
                    intent.putExtra( "uri", "" );
                }

                startActivity( intent );
            }
        };
    }

    public View.OnClickListener getDocumentContainerClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                performFileSearch();
            }
        };
    }

    private void performFileSearch() {
        Log.d( TAG, "performFileSearch()" );

        String mime_docx = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        String mime_doc = "application/msword";
        String mime_excel = "application/vnd.ms-excel";
        String mime_sheet = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        String mime_txt = "text/plain";
        String mime_pdf = "application/pdf";
        String mime_img = "image/*";
        // Covers Word, Excel, plain text, PDF and any image type.
        String[] mimetypes = { mime_doc, mime_docx, mime_excel, mime_sheet, mime_txt, mime_pdf, mime_img };

        Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
        intent.addCategory( Intent.CATEGORY_OPENABLE );

        // From KitKat on, the picker is opened on every type and narrowed by the EXTRA_MIME_TYPES
        // list.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
            intent.setType( "*/*" );
            intent.putExtra( Intent.EXTRA_MIME_TYPES, mimetypes );
        } else {
            // Older platforms take the allowed types as one "|"-separated string
            StringBuilder mime_types_str = new StringBuilder();

            for( String mime_type : mimetypes ) {
                mime_types_str.append( mime_type ).append( "|" );
            }

            // Each of the seven types is followed by "|", so the final character is dropped to
            // remove the trailing separator.
            intent.setType( mime_types_str.substring( 0, mime_types_str.length() - 1 ) );
        }

        startActivityForResult( Intent.createChooser( intent, "ChooseFile" ), READ_REQUEST_CODE );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent resultData ) {
        Log.d( TAG, "onActivityResult()" );

        // A cancelled pick or an unrelated request leaves the previous uri and label unchanged.
        if( requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK ) {
            if( resultData != null ) {
                activeUri = resultData.getData();
                String file_name = getFileName( activeUri );

                documentSelectT.setText( file_name );
            }
        }
    }

    public String getFileName( Uri uri ) {
        Log.d( TAG, "getFileName()" );

        String result = null;

        // For content uris, the display name is read from the first row of the resolver query, and
        // the cursor is closed in every case.
        if( uri.getScheme().equals("content") ) {
            Cursor cursor = getContentResolver().query( uri, null, null, null, null );

            try {
                if( cursor != null && cursor.moveToFirst() ) {
                    result = cursor.getString( cursor.getColumnIndex( OpenableColumns.DISPLAY_NAME ) );
                }
            } finally {
                if( cursor != null ) {
                    cursor.close();
                }
            }
        }

        // The fallback keeps the text after the last slash of the uri path, so "/docs/note.pdf"
        // becomes "note.pdf". A path with no slash is returned whole.
        if( result == null ) {
            result = uri.getPath();

            int cut = result.lastIndexOf('/');
            if( cut != -1 ) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }
}
