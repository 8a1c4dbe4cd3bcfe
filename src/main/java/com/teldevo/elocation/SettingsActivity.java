/*
 * Settings screen for the sender name, an alert on/off switch and an alert frequency, all stored
 * in the "UserData" preferences that ServiceSendSMS reads the name from. onResume loads the stored
 * values and pushes them into the views. onPause, onStop, onDestroy, every switch change and every
 * frequency pick read the views back and write all three keys together. The frequency is stored as
 * an index into array_label_freq_valor, found by matching the label text, and the switch is stored
 * as 1 or 0. The contacts button and the frequency popup respond only while the switch is on.
 */
package com.teldevo.elocation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Reassigned to a new helper every time the contact count is read.
     */
    DataBaseContatosActivity mDB;

    TextView mTextViewContatoAlerta, mTextViewNumeroContatos, mTextViewFrequenciaAlerta, mTextViewValorFrequencia;
    EditText mEditTextUserName;
    Switch mSwitchAlerta;
    ImageButton mImageButtonEditContato;

    private static final String preferenceFileName = "UserData";
    private static final int PREFERENCE_MODE_PRIVATE = Context.MODE_PRIVATE;
    private SharedPreferences mPreferenceSettings;
    private SharedPreferences.Editor mPreferenceEditor;

    String userName;
    /**
     * stateSwitchAlerta is 0 or 1 and frequenciaEnvio is an index into array_label_freq_valor;
     * both are loaded copies of the preferences.
     */
    int stateSwitchAlerta, numeroContatos, frequenciaEnvio;

    /**
     * Index of the frequency item to show as checked in the popup; it starts at frequenciaEnvio
     * and is updated on each pick.
     */
    int itemPopUpMenu;

    Geral mGeral;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mTextViewContatoAlerta = findViewById(R.id.textViewContatoAlerta);
        mTextViewNumeroContatos = findViewById(R.id.textViewNumeroContatos);
        mImageButtonEditContato = findViewById(R.id.imageButtonEditContato);
        mTextViewFrequenciaAlerta = findViewById(R.id.textViewFrequenciaAlerta);
        mTextViewValorFrequencia = findViewById(R.id.textViewValorFrequencia);
        mEditTextUserName = findViewById(R.id.editTextUserName);
        mSwitchAlerta = findViewById(R.id.switchAlerta);

        mGeral = new Geral();

        mPreferenceSettings = this.getSharedPreferences(preferenceFileName, PREFERENCE_MODE_PRIVATE);
        mPreferenceEditor = mPreferenceSettings.edit();

        // The listener fires on user toggles and also when updateAlertaMsgUI calls setChecked with
        // a changed value, and each time it saves all three preferences.
        mSwitchAlerta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchHabilitaAlerta(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values must be loaded before updateAlertaMsgUI, which reads the fields these calls fill.
        getPreferencesValues();
        updateAlertaMsgUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same save runs in onPause, onStop and onDestroy; each call rewrites the same three
        // keys from the views, so repeating it does no harm.
        setPreferencesValues(getValueUserName(), getValueSwitchState(), getValueFrequenciaSendAlerta());
    }

    @Override
    protected void onStop() {
        super.onStop();
        setPreferencesValues(getValueUserName(), getValueSwitchState(), getValueFrequenciaSendAlerta());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setPreferencesValues(getValueUserName(), getValueSwitchState(), getValueFrequenciaSendAlerta());
    }

    /**
     * All three keys are written through one editor and committed together with apply, which
     * writes asynchronously.
     */
    private void setPreferencesValues(String user, int stateSwitch, int freqEnvio) {
        mPreferenceEditor.putString("nomeUsuario", user);
        mPreferenceEditor.putInt("estadoSwitchAlerta", stateSwitch);
        mPreferenceEditor.putInt("frequenciaEnvio", freqEnvio);
        mPreferenceEditor.apply();
    }

    /**
     * When a key has never been saved, the defaults come from Geral.
     */
    private void getPreferencesValues() {
        String userNameInitial = mGeral.userNameInitial;
        int stateSwitchAlertaInitial = mGeral.stateSwitchAlertaInitial;
        int frequenciaEnvioInitial = mGeral.frequenciaEnvioInitial;

        userName = mPreferenceSettings.getString("nomeUsuario", userNameInitial);
        stateSwitchAlerta = mPreferenceSettings.getInt("estadoSwitchAlerta", stateSwitchAlertaInitial);
        frequenciaEnvio = mPreferenceSettings.getInt("frequenciaEnvio", frequenciaEnvioInitial);
    }

    private String getValueUserName() {
        return mEditTextUserName.getText().toString();
    }

    /**
     * Returns 1 when checked and 0 otherwise; updateAlertaMsgUI turns the stored value back into a
     * boolean by indexing {false, true}.
     */
    private int getValueSwitchState() {
        int estateSwitch;

        if (mSwitchAlerta.isChecked()) {
            estateSwitch = 1;
        } else {
            estateSwitch = 0;
        }
        return estateSwitch;
    }

    private int getValueNumeroContatos() {
        int numeroContatos;

        mDB = new DataBaseContatosActivity(this);
        numeroContatos = mDB.getDBContatosCount();
        return numeroContatos;
    }

    /**
     * With 0 contacts the text is the ncontatosItem0 string alone. With 1 it is the ncontatosItem1
     * string plus ": 1", and with 3 it is the ncontatosItem2 string plus ": 3".
     */
    private String getTextNumeroContatos() {
        //monta o texto a ser mostrado no TextView do número de contatos dependendo
        //do número de contatos
        int numContato = getValueNumeroContatos();
        String textoNumeroContato;
        if (numContato == 0) {
            textoNumeroContato = getResources().getString(R.string.ncontatosItem0);
        } else if (numContato == 1) {
            textoNumeroContato = getResources().getString(R.string.ncontatosItem1) + ": " + Integer.toString(numContato);
        } else {
            textoNumeroContato = getResources().getString(R.string.ncontatosItem2) + ": " + Integer.toString(numContato);
        }
        return textoNumeroContato;
    }

    /**
     * Linear search for the label text in the array; setting i to the length ends the loop at the
     * first match. A label equal to valorFreq[2] returns 2, and no match returns 0.
     */
    private int getValueFrequenciaSendAlerta() {
        String[] valorFreq = getResources().getStringArray(R.array.array_label_freq_valor);
        int valor = 0;
        for (int i = 0; i < valorFreq.length; i++) {
            if (mTextViewValorFrequencia.getText().toString().equals(valorFreq[i])) {
                valor = i;
                i = valorFreq.length;
            }
        }
        return valor;
    }

    private void updateAlertaMsgUI() {
        //atualiza a interface do usuário dependendo do estado do Switch mSwitchAlerta
        mEditTextUserName.setText(userName);

        String[] valorFreq = getResources().getStringArray(R.array.array_label_freq_valor);
        // frequenciaEnvio must be a valid index into the array, or this throws. Set before the
        // switch, whose listener stores the frequency read back from this label.
        mTextViewValorFrequencia.setText(valorFreq[frequenciaEnvio]);

        // stateSwitchAlerta must be 0 or 1: 0 leaves the switch unchecked, 1 checks it, and any
        // other value throws ArrayIndexOutOfBoundsException.
        mSwitchAlerta.setChecked(new boolean[]{false, true}[stateSwitchAlerta]);

        mTextViewNumeroContatos.setText(getTextNumeroContatos());
        itemPopUpMenu = frequenciaEnvio;//para inicializar no PopUp

        // Uses the same colours and visibility as switchHabilitaAlerta, but this path does not
        // save.
        if (mSwitchAlerta.isChecked()) {
            mTextViewContatoAlerta.setTextColor(getResources().getColor(R.color.Preto));
            mTextViewNumeroContatos.setTextColor(getResources().getColor(R.color.colorAccent));
            mImageButtonEditContato.setVisibility(View.VISIBLE);

            mTextViewFrequenciaAlerta.setTextColor(getResources().getColor(R.color.Preto));
            mTextViewValorFrequencia.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            mTextViewContatoAlerta.setTextColor(getResources().getColor(R.color.BlueGray200));
            mTextViewNumeroContatos.setTextColor(getResources().getColor(R.color.BlueGray200));
            mImageButtonEditContato.setVisibility(View.INVISIBLE);

            mTextViewFrequenciaAlerta.setTextColor(getResources().getColor(R.color.BlueGray200));
            mTextViewValorFrequencia.setTextColor(getResources().getColor(R.color.BlueGray200));
        }
    }

    /**
     * Enables or greys out the contact and frequency rows to match the switch, then saves all
     * three preferences read back from the views.
     */
    public void switchHabilitaAlerta(boolean isChecked) {
        if (isChecked) {
            mTextViewContatoAlerta.setTextColor(getResources().getColor(R.color.Preto));
            mTextViewNumeroContatos.setTextColor(getResources().getColor(R.color.colorAccent));
            mImageButtonEditContato.setVisibility(View.VISIBLE);

            mTextViewFrequenciaAlerta.setTextColor(getResources().getColor(R.color.Preto));
            mTextViewValorFrequencia.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            mTextViewContatoAlerta.setTextColor(getResources().getColor(R.color.BlueGray200));
            mTextViewNumeroContatos.setTextColor(getResources().getColor(R.color.BlueGray200));
            mImageButtonEditContato.setVisibility(View.INVISIBLE);

            mTextViewFrequenciaAlerta.setTextColor(getResources().getColor(R.color.BlueGray200));
            mTextViewValorFrequencia.setTextColor(getResources().getColor(R.color.BlueGray200));
        }
        setPreferencesValues(getValueUserName(), getValueSwitchState(), getValueFrequenciaSendAlerta());
    }

    public void onClickSwitchHabilitaAlerta(View view) {
        switchHabilitaAlerta(mSwitchAlerta.isChecked());
    }

    /**
     * Opens the contacts list only while alerts are enabled.
     */
    public void onClickContatosAlerta(View view) {
        if (mSwitchAlerta.isChecked()) {
            Intent intentContatos = new Intent(this, ContatosActivity.class);
            startActivity(intentContatos);
        }
    }

    //pop up menu
    private void changeTextViewValorFrequencia(int itemMenu) {
        String[] valorFreq = getResources().getStringArray(R.array.array_label_freq_valor);
        mTextViewValorFrequencia.setText(valorFreq[itemMenu]);
        setPreferencesValues(getValueUserName(), getValueSwitchState(), getValueFrequenciaSendAlerta());
    }

    public void onClickFrequenciaSendAlert(View view) {//pop up menu item_repeticao
        if (mSwitchAlerta.isChecked()) {
            // Create a PopupMenu, giving it the clicked view for an anchor
            PopupMenu popup = new PopupMenu(this, view);
            // Inflate our menu resource into the PopupMenu's Menu
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_menu, popup.getMenu());
            // Checks only the item at itemPopUpMenu, which assumes the menu items follow the same
            // order as array_label_freq_valor.
            for (int i = 0; i < popup.getMenu().size(); i++) {
                if (i == itemPopUpMenu) {
                    //para marcar o radioButton corretamente
                    popup.getMenu().getItem(i).setChecked(true);
                } else {
                    popup.getMenu().getItem(i).setChecked(false);
                }
            }
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Maps each menu id to indexes 0 through 5 of the frequency array; any other
                    // id changes nothing but still returns true, so the click counts as handled.
                    switch (item.getItemId()) {
                        case R.id.repeticao_sem:
                            itemPopUpMenu = 0;
                            changeTextViewValorFrequencia(itemPopUpMenu);
                            break;
                        case R.id.repeticao_5m:
                            itemPopUpMenu = 1;
                            changeTextViewValorFrequencia(itemPopUpMenu);
                            break;
                        case R.id.repeticao_10m:
                            itemPopUpMenu = 2;
                            changeTextViewValorFrequencia(itemPopUpMenu);
                            break;
                        case R.id.repeticao_15m:
                            itemPopUpMenu = 3;
                            changeTextViewValorFrequencia(itemPopUpMenu);
                            break;
                        case R.id.repeticao_30m:
                            itemPopUpMenu = 4;
                            changeTextViewValorFrequencia(itemPopUpMenu);
                            break;
                        case R.id.repeticao_1h:
                            itemPopUpMenu = 5;
                            changeTextViewValorFrequencia(itemPopUpMenu);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }//pop up menu item_repeticao
}
