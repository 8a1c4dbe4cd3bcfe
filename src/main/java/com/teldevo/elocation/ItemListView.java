package com.teldevo.elocation;

/**
 * One row of the contacts list; keeps the database id so a delete picks the right record.
 */
public class ItemListView {

    String _textviewNome, _textviewFone;
    int _idContato;

    //construtor vazio
    public ItemListView() {
    }

    //contrutor
    public ItemListView(String textviewNome, String textviewFone) {
        this._textviewNome = textviewNome;
        this._textviewFone = textviewFone;
    }

    public ItemListView(int idContato, String textviewNome, String textviewFone) {
        this._idContato = idContato;
        this._textviewNome = textviewNome;
        this._textviewFone = textviewFone;
    }

    //pega dado do nome
    public String get_textviewNome() {
        return this._textviewNome;
    }

    //pega dado do fone
    public String get_textviewFone() {
        return this._textviewFone;
    }

    //pega do id
    public int get_idContato() {
        return this._idContato;
    }

    //seta dado do nome
    public void set_textviewNome(String textviewNome) {
        this._textviewNome = textviewNome;
    }

    //seta dado do fone
    public void set_textviewFone(String textviewFone) {
        this._textviewFone = textviewFone;
    }

    //seta  dado do id
    public void set_idContato(int idContato) {
        this._idContato = idContato;
    }
}
