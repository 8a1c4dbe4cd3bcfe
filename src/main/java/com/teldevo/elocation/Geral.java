/*
 * Builds the texts the app sends about a location from string resources and a Google Maps query
 * link made of latitude then longitude. The outputs are an email subject and body, a shorter body
 * for other channels, and a single SMS that joins subject and link. It also holds initial default
 * values for first use. A helper turns decimal commas into points in a coordinate string.
 */
package com.teldevo.elocation;

import android.content.Context;

public class Geral {
    // variaveis para primeira entrada, depois definir valor
    public String userNameInitial = "";
    public int stateSwitchAlertaInitial = 1;
    public int frequenciaEnvioInitial = 0;
    public int stateAlarmeInitial = 0;

    //retorna o assunto do email
    public String returnSubjectEmail(Context contexto, String user, String updateTime){
        String mResult;
        String msgSubject = contexto.getResources().getText(R.string.label_geral_subject).toString();

        // An empty user gives subject + " : " + time; otherwise the result is subject + " (" +
        // user + "): " + time. A null user also takes the first branch and is printed as "null".
        if(!"".equals(user)){
            mResult = msgSubject +" (" + user + "): " + updateTime ;
        } else {
            mResult = msgSubject +" : " + updateTime;
        }
        return mResult;
    }

    //retorna a mensagem do email
    public String returnMessageEmail(Context contexto, String latitude, String longitude, String updateTime){
        String mResult, msgLocationTime, msgGMaps, msgAPP, nameAPP;

        msgLocationTime = contexto.getResources().getText(R.string.label_geral_location_time).toString(); // Hora da localizacao:
        msgGMaps = contexto.getResources().getText(R.string.label_geral_google_maps).toString(); // Google Maps
        msgAPP = contexto.getResources().getText(R.string.label_geral_send_to_app).toString(); // Enviado pelo APP
        nameAPP = contexto.getResources().getText(R.string.app_name).toString();

        // A decimal comma in either coordinate would add an extra comma to this q= value;
        // returnLocale turns "-23,5" into "-23.5".
        mResult = msgLocationTime +" " + updateTime + "\n" +
        msgGMaps + " https://maps.google.com/?q="+latitude+","+longitude +"\n\n" +
                msgAPP + " "+nameAPP;

        return mResult;
    }

    //retorna a mensagem dos outros
    public String returnMessageOthers(Context contexto, String latitude, String longitude, String updateTime){
        String mResult, msgLocationTime;

        msgLocationTime = contexto.getResources().getText(R.string.label_geral_location_time).toString(); // Hora da localizacao:

        mResult = msgLocationTime +" " + updateTime + "\n" +
        "https://maps.google.com/?q="+latitude+","+longitude;

        return mResult;
    }

    //converte a string do locale
    public String returnLocale(String coordenada){
        String mCoordenada, sCoordenada;

        sCoordenada = coordenada;


        // Replaces every comma, not just the first. A null coordinate throws NullPointerException
        // at contains.
        if( sCoordenada.contains(",")){
            mCoordenada = sCoordenada.replace(",", ".");
        } else {
            mCoordenada = sCoordenada;
        }

        return mCoordenada;
    }

    public String returnMessageSMS(Context contexto, String user, String latitude, String longitude, String updateTime){
        String mResultSubject;
        String mResultMSG;
        String msgSubject = contexto.getResources().getText(R.string.label_geral_subject).toString();

        if(!"".equals(user)){
            mResultSubject = msgSubject +" (" + user + "): " + updateTime ;
        } else {
            mResultSubject = msgSubject +" : " + updateTime;
        }

        // Unlike the email body, the SMS puts the subject and link in one text with only a newline
        // between them and no app signature.
        mResultMSG = mResultSubject + "\n" +
                "https://maps.google.com/?q="+latitude+","+longitude;

        return mResultMSG;
    }
}
