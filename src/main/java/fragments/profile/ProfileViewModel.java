/*
 * Builds the settings rows for the profile screen once, when the ViewModel is created, and exposes
 * them as LiveData. The constructor pairs each label with the icon at the same index and adds
 * section headers and descriptions to fixed positions.
 */
package fragments.profile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tornedex.volantparcel.R;

import app.model.Note;

import java.util.ArrayList;

public class ProfileViewModel extends ViewModel {
    //settings handlers
    private String[] sectionTitles  = {"Account Settings", "Support", "Legal"};
    /**
     * These labels are the keys ProfileFragment.onItemClick switches on; their order sets the row
     * order.
     */
    private String[] settingsTitles = {"My Account", "Notifications", "Invite Friends",  "Get Help", "Contact us","Change Password","Volant Business"};
    private String[] settingsDescriptions = {"Invite friends and family and enjoy the best of Volant together", "Have you got any questions or problems with the app? Please reach us so may be of help" };

    /**
     * Read by the same index as settingsTitles, so both arrays must keep the same length and
     * order.
     */
    private int[] settingsIcons = {R.drawable.set_account_24px,  R.drawable.set_alerts_24px, R.drawable.set_share_24px,R.drawable.set_help_24px,R.drawable.ic_baseline_chat_24,R.drawable.ic_baseline_settings_24,R.drawable.set_account_24px};

    private MutableLiveData<ArrayList<Note>> pages = new MutableLiveData<>();
    public ProfileViewModel() {
        ArrayList<Note> settings = new ArrayList<>();
        for (int i = 0; i < settingsTitles.length; i++) {
            Note dto = new Note();
            dto.body = settingsTitles[i];
            dto.priority = settingsIcons[i];

            // Row 0 opens the first section, row 2 ("Invite Friends") gets the first description,
            // and row 3 ("Get Help") opens the second section with the second description.
            if (i == 0) {
                dto.title = sectionTitles[0];
            }else if(i == 2){
                dto.tag = settingsDescriptions[0];
            }
            else if (i == 3) {
                dto.title = sectionTitles[1];
                dto.tag = settingsDescriptions[1];
            }

            settings.add(dto);
        }
        // Set before anyone can observe, so the first observer receives the full list at once.
        pages.setValue(settings);
    }

    public MutableLiveData<ArrayList<Note>> getPages() {
        return pages;
    }
}
