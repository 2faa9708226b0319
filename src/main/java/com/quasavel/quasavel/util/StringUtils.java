/*
 * Static text helpers for display: accent stripping, zero-padded CPF and CNPJ masks, date and
 * number formatting, and reading numbers from a "key=value|key=value" string. The CPF and CNPJ
 * formatters unmask the input, left-pad it with completaAEsquerda, then cut it at fixed positions.
 */
package com.quasavel.quasavel.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
    public static String removeAcentos(String str) {
        // NFD splits each accented letter into its base letter plus a combining mark, and the
        // regex drops the non-ASCII marks, so "ação" becomes "acao".
        return Normalizer.normalize(str, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "").replace("ç", "c");
    }
    // Returns the input unchanged if it cannot be formatted
    public static String formataCpf(String cpf) {
        String numeros = MaskEditUtil.unmask(cpf);
        try{
            if (numeros.length() < 11) {
                // Short input is zero-padded, e.g. "123456789" becomes "00123456789" and then
                // "001.234.567-89"; digits past the eleventh are dropped.
                numeros = completaAEsquerda(numeros,'0',11);
            }
            cpf = numeros.substring(0, 3) + "."
                    + numeros.substring(3, 6) + "."
                    + numeros.substring(6, 9) + "-"
                    + numeros.substring(9, 11);
        }catch(Exception e){} finally {
            return cpf;
        }
    }
    // Returns the input unchanged if it cannot be formatted
    public static String formataCnpj(String cnpj) {
        String numeros = MaskEditUtil.unmask(cnpj);
        try{
            if (numeros.length() < 14) {
                numeros = completaAEsquerda(numeros,'0',14);
            }
            // e.g. "12345678000195" becomes "12.345.678/0001-95".
            cnpj = numeros.substring(0, 2) + "."
                    + numeros.substring(2, 5) + "."
                    + numeros.substring(5, 8) + "/"
                    + numeros.substring(8, 12) + "-"
                    + numeros.substring(12, 14);
        }catch (Exception e){} finally {
            return cnpj;
        }
    }
    public static String completaAEsquerda(String nr,char chr,int tamanho){
        // Prepends one chr per pass; input already at or beyond tamanho comes back unchanged.
        while (nr.length() < tamanho){
            nr = chr + nr;
        }
        return nr;
    }
    public static String dateToString(Date date, String mask){
        if(mask == null || mask.isEmpty()) {
            mask = "dd/MM/yyyy";
        }
        // SimpleDateFormat uses the device's default locale for month and day names.
        SimpleDateFormat sdf = new SimpleDateFormat(mask);
        return sdf.format(date);
    }

    public static String doubleToString(Double number, String mask){
        if(mask == null || mask.isEmpty()) {
            mask = "#,##0.00";
        }
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // These separators are fixed whatever the device locale, so 1234.5 with the default mask
        // gives "1.234,50".
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat(mask, otherSymbols);
        return decimalFormat.format(number);
    }

    public static String formataMoeda(Double valor){
        // Unlike doubleToString, the separators here follow the device's default locale.
        return String.format("%,.2f",valor);
    }

    // Reads the value of a "key=value" entry from a '|'-separated list; 0.0 if absent or invalid
    public static Double getValorMetaOnValuePipe(String meta,String chave){
        try {
            // A string with no pipe is treated as a single pair, e.g. meta "desconto=5" with chave
            // "desconto" returns 5.0.
            if(!meta.contains("|") && meta.split("=")[0].equals(chave)){
                return Double.parseDouble(meta.split("=")[1]);
            }else{
                // e.g. "a=1.5|b=2" with chave "b" returns 2.0 from the second pair; only the first
                // matching key is used.
                for (String sPar: meta.split("\\|")){
                    if(sPar.split("=")[0].equals(chave)){
                        return Double.parseDouble(sPar.split("=")[1]);
                    }
                }
            }
        }catch (Exception ex){

        }
        return 0.0;
    }
}
