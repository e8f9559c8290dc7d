/*
 * Shows one job card's details from intent extras and offers two links that open server pages
 * under ErsApi's MAIN_URL with ACTION_VIEW, so the system picks an app to view them. One link
 * opens the document for googleDriveId, the other the job card for ticketJobcardId. onCreate
 * copies the extras into views and fields, and the click handlers read those fields later, so they
 * use whatever the launching intent supplied.
 */
package ers.clock_pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import ers.clock_pro.internet.ErsApi;

public class JobCardActivity extends AppCompatActivity {

    /**
     * These defaults apply only until onCreate overwrites them with the extras, which may be null
     * if the extra is absent.
     */
    private String ticketRefNumber = "", googleFileId = "", googleDriveId = "";

    private long ticketJobcardId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_card);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView referenceL = findViewById(R.id.reference_l);
        TextView jobDescriptionL = findViewById(R.id.job_description_l);
        TextView startL = findViewById(R.id.start_l);
        TextView endL = findViewById(R.id.end_l);
        TextView companyNameL = findViewById(R.id.company_name_l);
        TextView companyAddressL = findViewById(R.id.company_address_l);
        TextView ajcDocDescription = findViewById(R.id.ajc_doc_description);
        ConstraintLayout docContainer = findViewById(R.id.ajc_doc_container);
        ImageView ajcViewI = findViewById(R.id.ajc_view_i);

        Intent intent = getIntent();
        // With no intent, the views keep their layout text and no click listener is set.
        if (null == intent) return;

        ticketJobcardId = intent.getLongExtra("ticket_jobcard_id", 0);
        // A Bundle returns the default rather than converting when an extra was stored as an int.
        // For example, an int extra of 42 gives 0 from getLongExtra, and the retry with
        // getIntExtra then gives 42. An absent extra stays 0.
        if (ticketJobcardId == 0) ticketJobcardId = intent.getIntExtra("ticket_jobcard_id", 0);

        String reference = intent.getStringExtra("job_reference"),
               jobDescription = intent.getStringExtra("job_description"),
               start = intent.getStringExtra("start"),
               end = intent.getStringExtra("end"),
               companyName = intent.getStringExtra("company_name"),
               companyAddress = intent.getStringExtra("company_address");

        ticketRefNumber = intent.getStringExtra("ticket_ref_number");
        googleDriveId = intent.getStringExtra("google_drive_id");
        googleFileId = intent.getStringExtra("google_file_id");

        referenceL.setText(reference);
        jobDescriptionL.setText(jobDescription);
        startL.setText(start);
        endL.setText(end);
        companyNameL.setText(companyName);
        companyAddressL.setText(companyAddress);

        ajcDocDescription.setText("#" + ticketRefNumber);

        docContainer.setOnClickListener(docContainerClick());
        ajcViewI.setOnClickListener(openJobClick());

        // The document row is hidden when there is no ticket reference (an absent or empty
        // extra), since there is nothing to open.
        if (ticketRefNumber == null || ticketRefNumber.equals("")) docContainer.setVisibility(View.GONE);
    }

    private View.OnClickListener docContainerClick()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDocumentInUrl();
            }
        };
    }

    private void openDocumentInUrl()
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // googleDriveId is appended as the query value exactly as received, without encoding.
        i.setData(Uri.parse(ErsApi.getInstance(this).MAIN_URL + "/mobile/v4_1/show_document.php?google_drive_id=" + googleDriveId));
        startActivity(i);
    }

    private View.OnClickListener openJobClick()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openJobCard();
            }
        };
    }

    private void openJobCard()
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // ticketJobcardId is 0 here when the intent carried no id.
        i.setData(Uri.parse(ErsApi.getInstance(this).MAIN_URL + "/mobile/v4_1/open_job_card.php?ticket_jobcard_id=" + ticketJobcardId));
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar up arrow act like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
