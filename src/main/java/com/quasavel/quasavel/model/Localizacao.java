/*
 * Persists one recorded coordinate pair as a row of the localizacao table through ORMLite
 * annotations, and turns it into a JSONObject with toJSON. The row can point to a Distribuicao,
 * which ORMLite loads along with it, and toJSON nests that object's own JSON. Latitude and
 * longitude are kept as text, exactly as given to the setters.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "localizacao")
public class Localizacao implements Serializable{
    /**
     * The annotations below take their column names from these constants, so changing a value
     * renames the column and no longer matches tables already created on a device.
     */
    public static final String ID_LOCALIZACAO = "id_localizacao";
    public static final String DATA_INCLUSAO = "data_inclusao";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String STATUS_SINCRONIZADO = "statusSincronizado";
    public static final String ID_DISTRIBUICAO = "distribuicao_id";

    @DatabaseField(generatedId = true, columnName = ID_LOCALIZACAO)
    private Integer idLocalizacao;

    @DatabaseField(columnName = DATA_INCLUSAO)
    private Date dataInclusao;

    @DatabaseField(columnName = LATITUDE)
    private String latitude;

    @DatabaseField(columnName = LONGITUDE)
    private String longitude;

    /**
     * The column default is the text false, so the table marks a location as not yet synchronized
     * when no value is stored; the field itself is a Boolean and can still be null in memory.
     */
    @DatabaseField(columnName = STATUS_SINCRONIZADO, defaultValue = "false")
    private Boolean statusSincronizado;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = ID_DISTRIBUICAO)
    private Distribuicao distribuicao;

    public Localizacao() {
    }

    public Integer getIdLocalizacao() {
        return idLocalizacao;
    }

    public void setIdLocalizacao(Integer idLocalizacao) {
        this.idLocalizacao = idLocalizacao;
    }

    public Date getDataInclusao() {
        return dataInclusao;
    }

    public void setDataInclusao(Date dataInclusao) {
        this.dataInclusao = dataInclusao;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Boolean getStatusSincronizado() {
        return statusSincronizado;
    }

    public void setStatusSincronizado(Boolean statusSincronizado) {
        this.statusSincronizado = statusSincronizado;
    }

    public Distribuicao getDistribuicao() {
        return distribuicao;
    }

    public void setDistribuicao(Distribuicao distribuicao) {
        this.distribuicao = distribuicao;
    }

    /**
     * Builds the object key by key and leaves statusSincronizado out. A null id, date or
     * distribution leaves its key out too, because put with a null value removes the key in
     * org.json.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("idLocalizacao", this.idLocalizacao);

            if (this.dataInclusao != null) {
                // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe,
                // unshared; the pattern adds milliseconds and a numeric zone offset such as -0300
                // from the device's default time zone.
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                jsonObject.put("dataInclusao", f.format(this.dataInclusao));
            } else {
                jsonObject.put("dataInclusao", null);
            }

            jsonObject.put("distribuicao", this.distribuicao != null ? this.distribuicao.toJSON() : null);
            jsonObject.put("latitude", this.latitude);
            jsonObject.put("longitude", this.longitude);

        } catch (JSONException e) {
            // A failed put is only printed, and the object built so far is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
