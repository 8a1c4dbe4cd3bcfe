/*
 * Robolectric tests of the settings screen, the contacts screen and the contacts store behind
 * them. Each test writes through the shared "UserData" preferences or the DataBaseContatosActivity
 * store. It then builds fresh activities to show that what one screen saved, another reads back on
 * start. The open helper checks that a tap started the expected activity and builds it from that
 * very intent, and stored flattens the store into "name phone" strings for comparison.
 */
package com.teldevo.elocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsContactsTest {

    /**
     * Built from the same application context the activities run in, so the test reads and writes
     * the same preferences file and store.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("UserData", Context.MODE_PRIVATE);
    private final DataBaseContatosActivity db = new DataBaseContatosActivity(app);

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent started) {
        // Fails early if the tap started some other activity; a null intent or component would
        // throw here.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    private List<String> stored() {
        List<String> contacts = new ArrayList<>();
        // Order follows getAllDBContatos, which the tests expect to match insertion order.
        for (GetSetContatos contato : db.getAllDBContatos()) {
            contacts.add(contato.getNome() + " " + contato.getFone());
        }
        return contacts;
    }

    @Test
    public void settingsKeepTheUserAndTheAlertSwitch() {
        Device.grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the defaults, the alert area shows, and with no stored contacts so does the
        // no-contacts label.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutAlerta).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewNoContacts).getVisibility());
        Device.tapMenu(main, R.id.action_settings);
        ActivityController<SettingsActivity> settings = open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        SettingsActivity screen = settings.get();

        ((EditText) screen.findViewById(R.id.editTextUserName)).setText("Ana");
        // Turning the switch off greys the count and frequency texts to BlueGray200 and hides the
        // edit button.
        Device.tap(screen, R.id.switchAlerta);
        int grey = ContextCompat.getColor(app, R.color.BlueGray200);
        assertEquals(grey, ((TextView) screen.findViewById(R.id.textViewNumeroContatos)).getCurrentTextColor());
        assertEquals(grey, ((TextView) screen.findViewById(R.id.textViewValorFrequencia)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageButtonEditContato).getVisibility());
        // Taps on the hidden button and on the greyed frequency start no activity.
        Device.tap(screen, R.id.imageButtonEditContato);
        Device.tap(screen, R.id.textViewValorFrequencia);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The screen is torn down before the preferences are read, so the name may be saved at any
        // point up to destroy.
        settings.pause().stop().destroy();

        assertEquals("Ana", preferences.getString("nomeUsuario", ""));
        // A new settings screen reads back the name and the off switch, and a new main screen then
        // hides the alert area.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Ana", Device.text(reopened, R.id.editTextUserName));
        assertEquals(false, ((Switch) reopened.findViewById(R.id.switchAlerta)).isChecked());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutAlerta).getVisibility());

        // Switching back on and adding one contact makes a new main screen show the alert area and
        // hide the no-contacts label.
        Device.tap(reopened, R.id.switchAlerta);
        db.addDBContatos(new GetSetContatos("Bia", "111"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutAlerta).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textViewNoContacts).getVisibility());
    }

    @Test
    public void contactCountTextHasThreeForms() {
        // The index is the number of stored contacts when each screen is built, so 0, 1 and 2 give
        // the three texts in turn.
        String[] expected = {"Nenhum contato", "Contato: 1", "Contatos: 2"};
        for (int count = 0; count < expected.length; count++) {
            // Each pass builds a new screen after the previous pass added one contact.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(expected[count], Device.text(settings, R.id.textViewNumeroContatos));
            db.addDBContatos(new GetSetContatos("Nome" + count, "10" + count));
        }
    }

    @Test
    public void frequencyChosenInSettingsIsStoredAsItsIndex() {
        // Index 1 is stored before start, so the popup must show that item checked.
        preferences.edit().putInt("frequenciaEnvio", 1).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Device.tap(settings, R.id.textViewValorFrequencia);
        ListView choices = Device.popupChoices(settings);
        assertTrue(((MenuItem) choices.getAdapter().getItem(1)).isChecked());
        // Clicking position 4 picks the 30 min entry and stores index 4, and the main screen then
        // shows the same label.
        choices.performItemClick(null, 4, 4);

        assertEquals("30 min", Device.text(settings, R.id.textViewValorFrequencia));
        assertEquals(4, preferences.getInt("frequenciaEnvio", 0));
        Device.grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("30 min", Device.text(main, R.id.radioButtonFrequencia));
    }

    @Test
    public void contactsAreListedAddedAndDeletedAfterConfirmation() {
        db.addDBContatos(new GetSetContatos("Bia", "111"));
        db.addDBContatos(new GetSetContatos("Caio", "222"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Device.tap(settings, R.id.imageButtonEditContato);
        ContatosActivity contacts = open(ContatosActivity.class, shadowOf(settings).getNextStartedActivity()).get();
        ListView list = contacts.findViewById(R.id.listViewContact);
        // populateItems lays out the list's child views so that getChildAt can reach the rows; row
        // 1 is the second contact added.
        shadowOf(list).populateItems();
        assertEquals("Caio", ((TextView) list.getChildAt(1).findViewById(R.id.list_textViewContactName)).getText().toString());
        assertEquals("222", ((TextView) list.getChildAt(1).findViewById(R.id.list_textViewContactPhone)).getText().toString());

        ((EditText) contacts.findViewById(R.id.editTextContactName)).setText("Duda");
        // A name with no phone is refused with a toast and nothing is stored, as the later list of
        // three shows.
        Device.tap(contacts, R.id.buttonAddContact);
        assertEquals(app.getString(R.string.toast_contato_valido), ShadowToast.getTextOfLatestToast());
        ((EditText) contacts.findViewById(R.id.editTextContactPhone)).setText("333");
        Device.tap(contacts, R.id.buttonAddContact);
        assertEquals(List.of("Bia 111", "Caio 222", "Duda 333"), stored());
        // The adapter is refreshed after an add, so the list counts three rows.
        assertEquals(3, list.getAdapter().getCount());

        // Tap Caio: Cancel closes the menu, "no" keeps him, "yes" deletes him alone.
        String[] answers = {"cancel", "no", "yes"};
        for (String answer : answers) {
            list.performItemClick(null, 1, 1);
            // The item menu is titled with the tapped contact; its item 0 leads to a delete
            // confirmation and item 1 cancels.
            ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Caio", menu.getTitle().toString());
            menu.clickOnItem(answer.equals("cancel") ? 1 : 0);
            shadowOf(Looper.getMainLooper()).idle();
            if (!answer.equals("cancel")) {
                // BUTTON_POSITIVE answers yes and BUTTON_NEGATIVE no, and both go through the same
                // confirmation message.
                AlertDialog confirm = Device.answerDialog(answer.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                assertEquals(app.getString(R.string.dialog_msg_dell),
                        ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
            }
        }
        assertEquals(List.of("Bia 111", "Duda 333"), stored());
        // The deleted row leaves the list as well as the store.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void storeAddsFindsUpdatesAndDeletes() {
        db.addDBContatos(new GetSetContatos("Bia", "111"));
        db.addDBContatos(new GetSetContatos("Caio", "222"));
        db.addDBContatos(new GetSetContatos("Duda", "333"));
        db.addDBContatos(new GetSetContatos("Enzo", "444"));
        // The lookup by name returns the stored row with its generated id, which the id-based
        // calls below use.
        int caio = db.getDBContatos_byNOME("Caio").getId();

        assertEquals("222", db.getDBContatos(caio).getFone());
        assertEquals(4, db.getDBContatosCount());
        // updateDBContatos returns the number of rows changed, 1 for an existing id.
        assertEquals(1, db.updateDBContatos(new GetSetContatos(caio, "Caio", "999")));
        assertEquals("999", db.getDBContatos_byNOME("Caio").getFone());

        // Three delete forms, by object, by name and by id, leave only the fourth contact.
        db.deleteDBContatos(db.getDBContatos_byNOME("Bia"));
        db.deleteDBContatos_byNOME("Duda");
        db.deleteDBContatos_byID(caio);
        assertEquals(List.of("Enzo 444"), stored());
        assertEquals(1, db.getDBContatosCount());
        // Every read closed its cursor.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        }
    }
}
