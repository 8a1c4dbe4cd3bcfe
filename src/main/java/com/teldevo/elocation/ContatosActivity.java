/*
 * Shows the stored contacts in a list and lets the user add one from two text fields or delete one
 * through a context menu and a confirmation dialog. The contact database is the source of truth.
 * After every insert or delete, the list of ItemListView rows is cleared, rebuilt from
 * getAllDBContatos, and the adapter is told to redraw. Tapping a row stores that contact's name,
 * id and position in fields before the context menu opens. The menu header and the delete step
 * read those fields later.
 */
package com.teldevo.elocation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ContatosActivity extends AppCompatActivity{

    /**
     * The adapter holds this same list object. Clearing and refilling it and then calling
     * notifyDataSetChanged updates the screen. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<ItemListView> mItens;
    private MyAdapterListView mAdapterListView;

    EditText mEditTextContactName, mEditTextContactPhone;
    int idContato, mContactsCount;
    String TextName, TextPhone;
    private ListView mListViewContact;
    DataBaseContatosActivity mDB;
    ContextMenu mMenuContext;

    private String mTitleMenuContactos;
    private int mIdMenuContactos, mPositionMenuContactos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contatos);

        //EditText Nome e Fone da tela
        mEditTextContactName=findViewById(R.id.editTextContactName);
        mEditTextContactPhone=findViewById(R.id.editTextContactPhone);

        mDB = new DataBaseContatosActivity(this);
        List<GetSetContatos> mContatos = mDB.getAllDBContatos();
        mContactsCount = mDB.getDBContatosCount();

        mItens = new ArrayList<>();

        //se tiver item
        if (mContactsCount > 0 ) {
            for (GetSetContatos cn : mContatos) {
                idContato = cn.getId();
                TextName = cn.getNome();
                TextPhone = cn.getFone();
                ItemListView itemAdd = new ItemListView(idContato, TextName, TextPhone );
                mItens.add(itemAdd);
            }

        }

        mListViewContact = findViewById(R.id.listViewContact);
        mAdapterListView = new MyAdapterListView(this, mItens);

        mListViewContact.setAdapter(mAdapterListView);
        mListViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped row's name and id are saved here because onCreateContextMenu and the
                // delete confirmation run later and read them from these fields.
                mTitleMenuContactos = mItens.get(position).get_textviewNome();
                mIdMenuContactos = mItens.get(position).get_idContato();

                mPositionMenuContactos = position;
                openContextMenu(mListViewContact);
            }
        });

        registerForContextMenu(mListViewContact);

    }

    public void onClickListView(View view) {
        openContextMenu(mListViewContact);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the contact list gets this menu; for any other view only the superclass runs.
        if (v.getId()==R.id.listViewContact) {
            menu.setHeaderTitle(mTitleMenuContactos);
            getMenuInflater().inflate(R.menu.menu_context_contacts, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean estado = true;

        // Delete and cancel count as handled and return true; other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.menuContextContactDel:
                dialogExcluir();
                break;
            case R.id.menuContextContactCancel:
                break;
            default:
                estado = super.onContextItemSelected(item);
                break;
        }
        return estado;
    }

    //algumas varaveis para criao do dialog
    private void dialogExcluir() {
        String mTitulo = getString(R.string.dialog_title_dell);
        String mMensagem = getString(R.string.dialog_msg_dell);

        AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(this);
        mAlertBuilder.setTitle(mTitulo);
        mAlertBuilder.setMessage(mMensagem);

        //se o sim for clicado
        mAlertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion happens only here, after the user confirms. The cancel button's handler
                // is empty, so it only dismisses the dialog.
                excluirContato();
            }
        });

        //se o no for clicado
        mAlertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = mAlertBuilder.create();
        alert.show();
    }

    private void excluirContato() {

        // Deletes by the id saved at the last row tap, then rebuilds the whole list from the table
        // instead of removing one entry by position.
        mDB.deleteDBContatos_byID(mIdMenuContactos);
        mItens.clear();

        List<GetSetContatos> mContatos = mDB.getAllDBContatos();
        for (GetSetContatos cn : mContatos) {
            idContato = cn.getId();
            TextName = cn.getNome();
            TextPhone = cn.getFone();
            ItemListView itemAdd = new ItemListView(idContato, TextName, TextPhone );
            mItens.add(itemAdd);
        }
        mAdapterListView.notifyDataSetChanged();


    }

    public void onClickAddContacts(View view) {
        String mNome=mEditTextContactName.getText().toString();
        String mFone=mEditTextContactPhone.getText().toString();

        // A blank name or phone shows a toast and stores nothing. Whitespace-only text passes,
        // since isEmpty does not trim.
        if ( (mNome == null || mNome.isEmpty() ) || (mFone == null || mFone.isEmpty() ) ) {
            Toast.makeText(this, R.string.toast_contato_valido, Toast.LENGTH_SHORT).show();
        } else {

            // The two-argument constructor leaves the id at 0. The table's autoincrement key
            // assigns the real id, and the reload below picks it up.
            mDB.addDBContatos(new GetSetContatos(mEditTextContactName.getText().toString(), mEditTextContactPhone.getText().toString()));
            mItens.clear();

            List<GetSetContatos> mContatos = mDB.getAllDBContatos();
            for (GetSetContatos cn : mContatos) {
                idContato = cn.getId();
                TextName = cn.getNome();
                TextPhone = cn.getFone();
                ItemListView itemAdd = new ItemListView(idContato, TextName, TextPhone );
                mItens.add(itemAdd);
            }
            mAdapterListView.notifyDataSetChanged();
        }
    }

}
