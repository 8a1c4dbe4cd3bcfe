package com.teldevo.elocation;

/**
 * Holds one database row: id, name and phone.
 */
public class GetSetContatos {

    int _id;
    String _nome;
    String _fone;

    public GetSetContatos() {
        //construtor vazio
    }

    public GetSetContatos(int id, String nome, String fone) {
        this._id = id;
        this._nome = nome;
        this._fone = fone;
    }

    /**
     * The id stays 0 here; the database assigns the real id on insert and does not write it back.
     */
    public GetSetContatos(String nome, String fone) {
        this._nome = nome;
        this._fone = fone;
    }

    //pega dado do id
    public int getId() {
        return this._id;
    }

    //pega dado do nome
    public String getNome() {
        return this._nome;
    }

    //pega dado do fone
    public String getFone() {
        return this._fone;
    }

    //seta dado do id
    public void setId(int id) {
        this._id = id;
    }

    //seta dado do nome
    public void setNome(String nome) {
        this._nome = nome;
    }

    //seta dado do fone
    public void setFone(String fone) {
        this._fone = fone;
    }
}
