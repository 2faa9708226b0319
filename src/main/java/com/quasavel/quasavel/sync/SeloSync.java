/*
 * Asks the server for the selos of the current distribution and stores those returned, all in one
 * AsyncTask run. The ids of selos already saved for the distribution are read in onPreExecute.
 * They are sent with the distribution id as a JSON POST in doInBackground. The raw reply text goes
 * to onPostExecute, which inserts each returned selo bound to this distribution and shows server
 * errors. After a valid reply, the flags decide whether to cancel the shared dialog and finish the
 * activity.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Selo;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.to.RetornoSincronismoSeloTO;
import com.quasavel.quasavel.model.to.SincronismoSeloTO;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SeloSync {
	Activity mContex;
	Usuario usuario;
	Distribuicao distribuicao;
	ProgressDialog dialog;
	DetectaConexao conexao;
	SeloDAO seloDAO;
	/**
	 * Both flags are unboxed after a valid reply, so they need a value before iniciaSincronismo is
	 * called.
	 */
	Boolean finalizaContexto;
	Boolean finalizaDialogo;
	
	public SeloSync(final Activity mContex, ProgressDialog dialog, Usuario usuario, Distribuicao distribuicao){
		this.mContex = mContex;
		this.usuario = usuario;
		this.distribuicao = distribuicao;
		this.dialog = dialog;
		this.conexao = new DetectaConexao(this.mContex);
		this.seloDAO = new SeloDAO(this.mContex);
	}
	
	public void iniciaSincronismo(){
		new SelosAsyncTask().execute();
	}
	
	private class SelosAsyncTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Filled in onPreExecute on the UI thread before doInBackground reads it; it stays empty
		 * when there is no distributor.
		 */
		List<Long> idsSelos = new ArrayList<Long>(0); 
		
		@Override
		protected void onPreExecute() {
			//le os dados do DB e enviando ao servidor para sincronismo
			if (distribuicao != null && distribuicao.getDistribuidor() != null){
				idsSelos = seloDAO.getAllIdByDistribuicao(distribuicao.getId());
			}
		}
		@Override
		protected String doInBackground(String... params) {
			mContex.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.setMessage("\nSincronizando Selos");
				}
			});
			GsonBuilder gsBuilder = new GsonBuilder();
			gsBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsBuilder.create();
			SincronismoSeloTO sincronismo = new SincronismoSeloTO();
			String response = "";
			// When there are no local ids the list is left unset, and only the distribution id is
			// filled.
			if (idsSelos != null && !idsSelos.isEmpty()) {
				sincronismo.setIdsSelosGravadosNoApp(idsSelos);
			}	
				try {
					sincronismo.setIdDistribuicao(distribuicao.getIdDistribuicao());
					String json = gson.toJson(sincronismo);
					// Any serialization or network error leaves the response empty and is shown as
					// a toast.
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost request = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/selo/sincronizar");
					StringEntity se = new StringEntity(json, "UTF-8");
		            request.setEntity(se);
					request.setHeader("Content-type", "application/json");
					HttpResponse execute = httpClient.execute(request);	
					//verifica resposta de sincronismo com o servido
					response = HttpUtils.readResponse(execute);
				} catch (final Exception exc) {
					mContex.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContex, "Erro no sincronismo de Selos!\nErro: " + exc.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			// An empty string here makes onPostExecute skip every update, including the completion
			// toast.
			return response;
		}
		@Override
		protected void onPostExecute(String resp) {
			super.onPostExecute(resp);
			// Runs on the UI thread, so the inserts and toasts below happen there.
			if (resp != null && !resp.isEmpty() && JsonUtils.isJSONValid(resp)) {
				//atualiza Selos sincronizados
				GsonBuilder builder = new GsonBuilder();
				builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = builder.create();
				try {
					final RetornoSincronismoSeloTO retornoSincronismoSeloTO = gson.fromJson(resp, RetornoSincronismoSeloTO.class);
					if (retornoSincronismoSeloTO != null) {
						// Each non-null selo is linked to this distribution before insert; a
						// failed insert shows a toast and the loop continues.
						for (Selo selo : retornoSincronismoSeloTO.getSelos()){
							if (selo != null){
								try {
									selo.setDistribuicao(distribuicao);
									seloDAO.insert(selo);
								} catch (Exception exc) {
									Toast.makeText(mContex, "Erro ao inserir Selo Id: " + selo.getIdSelo() + "!\nErro: " + exc.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
						}
						if (retornoSincronismoSeloTO.getErrosConcatenados() != null && !retornoSincronismoSeloTO.getErrosConcatenados().isEmpty()){
							mContex.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContex, retornoSincronismoSeloTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				} catch (final Exception exc) {
					mContex.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + exc.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
				// Shown for any valid JSON reply, even when parsing or inserts above reported
				// errors.
				mContex.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContex, "Selo(s) sincronizado(s) com sucesso!", Toast.LENGTH_LONG).show();
						if (getFinalizaDialogo() && dialog != null && dialog.isShowing())
							dialog.cancel();
						if (getFinalizaContexto())
							mContex.finish();
					}
				});
			}
		}
	}

	public Boolean getFinalizaContexto() {
		return finalizaContexto;
	}

	/**
	 * When true, the activity is finished after a valid reply has been processed.
	 */
	public void setFinalizaContexto(Boolean finalizaContexto) {
		this.finalizaContexto = finalizaContexto;
	}


	public Boolean getFinalizaDialogo() {
		return finalizaDialogo;
	}


	/**
	 * When true, the dialog is cancelled after a valid reply if it is still showing.
	 */
	public void setFinalizaDialogo(Boolean finalizaDialogo) {
		this.finalizaDialogo = finalizaDialogo;
	}
}
