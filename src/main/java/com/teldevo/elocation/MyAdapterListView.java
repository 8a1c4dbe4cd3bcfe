package com.teldevo.elocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapterListView extends BaseAdapter {

    private ArrayList<ItemListView> mItens;
    private LayoutInflater mInflater;
    private Context mContext;

    //constrututor da classe
    public MyAdapterListView(Context context, ArrayList<ItemListView> itens) {
        // Keeps the caller's list rather than a copy; changes to it show after
        // notifyDataSetChanged.
        this.mItens = itens;
        this.mInflater = LayoutInflater.from(context);
        this.mContext=context;
    }

    //retorna a quantidade de itens da ListView
    public int getCount() {
        return mItens.size();
    }

    //retorna o item
    public ItemListView getItem(int position) {
        return mItens.get(position);
    }

    //retorna o id
    public long getItemId(int position) {
        // Returns the position, not the database id; the activity reads the contact id from the
        // item.
        return position;
    }

    //Cria a View do listViewContato
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row reuses the holder from its tag; both texts must be set each time or old
        // values stay.
        View view = convertView;
        MyAdapterListView.ViewHolder holder;

        //se não tiver view para reaproveitar, ele cria uma nova
        if (view == null) {
            // With a null parent, the root layout params of the row are not applied.
            view = mInflater.inflate(R.layout.listview_contatos, null);
            holder = new MyAdapterListView.ViewHolder();
            holder.mTextViewNome = view.findViewById(R.id.list_textViewContactName);
            holder.mTextViewFone = view.findViewById(R.id.list_textViewContactPhone);

            view.setTag(holder);
        } else {

            //pega do holder.
            holder = (MyAdapterListView.ViewHolder) view.getTag();
        }

        //pega o item da classe ItemListView
        ItemListView item = mItens.get(position);
        holder.mTextViewNome.setText(item.get_textviewNome());
        holder.mTextViewFone.setText(item.get_textviewFone());

        return view;
    }

    //aqui guarda os dos itens para usar novamente na classe Adapter.
    private class ViewHolder {
        TextView mTextViewNome;
        TextView mTextViewFone;
    }

}
