/*
 * Keeps contacts in a SQLite table with an autoincrement id, a name and a phone, opened through
 * SQLiteOpenHelper. The helper calls onCreate on first use and onUpgrade when the stored version
 * is below 3. Callers read rows as GetSetContatos objects, either one by id or name, all at once,
 * or as a count. They change rows by insert, update, or delete by object, name or id. Each method
 * gets its own database handle from the helper, and the insert and delete methods close it after
 * writing.
 */
package com.teldevo.elocation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DataBaseContatosActivity extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "dbContatos.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops every stored
     * contact.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String TABLE_NAME = "tbContatos";
    public static final String keyID = "_id";
    public static final String keyNOME = "nome";
    public static final String keyFONE = "fone";


    public DataBaseContatosActivity(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Cria o Banco de Dados
    public void onCreate(SQLiteDatabase db) {
        //cria tabela do banco de dados
        String DATABASE_CREATE = "create table " + TABLE_NAME + "( " +
                keyID + " integer primary key autoincrement, " +
                keyNOME + " text not null, " +
                keyFONE + " text not null)";
        // Both text columns are not null, so the database rejects an insert with a null name or
        // phone instead of storing a partial row.
        db.execSQL(DATABASE_CREATE);

    }

    //Atualiza a versao do Banco de Dados
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data survives an upgrade: the table is dropped and recreated empty, whatever the old
        // and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addDBContatos(GetSetContatos contatos){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(keyNOME, contatos.getNome());
        values.put(keyFONE, contatos.getFone());

        // The id column is left out so SQLite assigns the next autoincrement value.
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    //Pega um dado por id
    public GetSetContatos getDBContatos( int id ){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME,
                new String[]{ keyID, keyNOME, keyFONE }, keyID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        // Column indexes follow the projection above: 0 is the id, parsed from its text form, 1 is
        // the name and 2 is the phone.
        GetSetContatos contatos = new GetSetContatos(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2));
        cursor.close();

        return contatos;
    }

    //Pega um dado por Nome
    public GetSetContatos getDBContatos_byNOME(String byNOME){
        SQLiteDatabase db = this.getReadableDatabase();

        // Matches the name exactly through a bound argument. If several rows share that name, the
        // cursor's first row is the one returned.
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{ keyID, keyNOME, keyFONE }, keyNOME + "=?",
                new String[]{byNOME}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        GetSetContatos contatos = new GetSetContatos(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2));
        cursor.close();

        return contatos;
    }

    //Pega todos os itens do banco de dados e joga um uma lista contatosList
    public List<GetSetContatos> getAllDBContatos() {
        List<GetSetContatos> contatosList = new ArrayList<GetSetContatos>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list, not
        // null, is returned.
        if (cursor.moveToFirst()) {
            do {
                GetSetContatos contatos = new GetSetContatos();
                contatos.setId(Integer.parseInt(cursor.getString(0)));
                contatos.setNome(cursor.getString(1));
                contatos.setFone(cursor.getString(2));
                contatosList.add(contatos);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contatosList;
    }

    //Pega a quantidade de itens do banco de dados
    public int getDBContatosCount(){
        // Counts by fetching every row and taking the cursor's row count, rather than using
        // COUNT(*).
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    //alterar dados do banco de dados
    public int updateDBContatos(GetSetContatos contatos){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(keyNOME, contatos.getNome());
        values.put(keyFONE, contatos.getFone());
        // Returns the number of rows changed: 1 when a row with the object's id exists, 0
        // otherwise. Name and phone are both overwritten.
        return db.update(TABLE_NAME, values, keyID + " = ?",
                new String[]{String.valueOf(contatos.getId())});
    }

    //exclui registro do banco de dados, pelo GetSetContatos
    public void deleteDBContatos(GetSetContatos contatos ){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, keyID + " = ?",
                new String[]{String.valueOf(contatos.getId())});
        db.close();
    }

    //exclui registro do banco de dados, pelo Nome
    public void deleteDBContatos_byNOME(String byNOME){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose name matches exactly, so two contacts with the same name are
        // both deleted.
        db.delete(TABLE_NAME, keyNOME + " = ?",
                new String[]{byNOME});
        db.close();
    }

    //exclui registro do banco de dados, pelo ID
    public void deleteDBContatos_byID(int byID){
        // The id goes in as a bound string argument; for example, 7 becomes "7".
        String stringID = Integer.toString(byID);

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, keyID + " = ?",
                new String[]{stringID});
        db.close();
    }
}
