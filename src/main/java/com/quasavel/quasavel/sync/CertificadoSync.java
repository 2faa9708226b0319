/*
 * Pulls certificates for one distribution from the server and stores them locally, reporting
 * progress through a shared ProgressDialog and results through toasts. iniciaSincronismo starts an
 * AsyncTask. Its onPreExecute step reads the certificate ids already stored locally.
 * doInBackground posts those ids with the distribution id as JSON. onPostExecute then parses the
 * reply, inserts each returned certificate linked to the distribution and shows any server errors.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.model.Certificado;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.to.RetornoSincronismoCertificadoTO;
import com.quasavel.quasavel.model.to.SincronismoCertificadoTO;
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

public class CertificadoSync {

	CertificadoDAO certificadoDAO;
	ProgressDialog dialog;
	Distribuicao distribuicao;
	Boolean finalizaContexto, finalizaDialogo;
	Usuario usuario;
	Activity mContex;
	DetectaConexao conexao;
	
	public CertificadoSync(Activity contex, ProgressDialog dialog, Usuario usuario,Distribuicao distribuicao) {
		super();
		mContex = contex;
		this.usuario = usuario;
		this.distribuicao = distribuicao;
		this.dialog = dialog;
		conexao  = new DetectaConexao(mContex);
		certificadoDAO = new CertificadoDAO(mContex);
	}
	
	public void iniciaSincronismo(){
		
		// Each call creates a new task, because an AsyncTask instance can run only once.
		CertificadosAsyncTask certificadosAsyncTask = new CertificadosAsyncTask();
		certificadosAsyncTask.execute();
	}
	
	private class CertificadosAsyncTask extends
			AsyncTask<String, Void, String> {

	    List<Long> idsCertificados = new ArrayList<Long>(0);

		@Override
		protected void onPreExecute() {
	        // Runs on the UI thread before the background work. Ids are loaded only when both the
	        // distribution and its distribuidor are present, and the lookup uses the
	        // distribution's getId value.
	        if (distribuicao != null && distribuicao.getDistribuidor() != null) {
	            idsCertificados = certificadoDAO.getAllIdByDistribuicao(distribuicao.getId());
            }
		}

		@Override
		protected String doInBackground(String... strings) {

			// doInBackground runs off the UI thread, so the dialog text is changed by posting to
			// the activity.
			mContex.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.setMessage("\nSincronizando Certificados");
				}
			});

			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsonBuilder.create();

			String responsePost = "";

            SincronismoCertificadoTO request = new SincronismoCertificadoTO();
            // With no stored ids the setter is skipped, so the request carries only the
            // distribution id.
            if (idsCertificados != null && !idsCertificados.isEmpty()) {
                request.setIdsCertificadosGravadosNoApp(idsCertificados);
            }

			try {
                // The request carries getIdDistribuicao, not the getId value used for the local
                // lookup.
                request.setIdDistribuicao(distribuicao.getIdDistribuicao());
                String jsonSincronismoDto = gson.toJson(request);
				HttpClient client = new DefaultHttpClient();

				HttpPost post = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/certificado/sincronizar");
				StringEntity se = new StringEntity(jsonSincronismoDto, "UTF-8");
				post.setEntity(se);
				post.setHeader("Content-type", "application/json");
				HttpResponse response = client.execute(post);
				responsePost = HttpUtils.readResponse(response);

			} catch (Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(mContex, "Erro no sincronismo de Certificados!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
			}

            return responsePost;
        }

        @Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			// Runs on the UI thread. A null, empty or non-JSON reply skips the whole block,
			// including the dialog and activity handling at its end.
			if (response != null && !response.isEmpty() && JsonUtils.isJSONValid(response)) {

				GsonBuilder gsonBuilder = new GsonBuilder();
				// Dates in the reply must match this fixed pattern, with milliseconds and a
				// numeric zone offset. The request used DateJsonConverter instead.
				gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonBuilder.create();

				try {
					final RetornoSincronismoCertificadoTO retornoSincronismoCertificadoTO = gson.fromJson(response, RetornoSincronismoCertificadoTO.class);
					if (retornoSincronismoCertificadoTO != null) {
						// Each certificate is inserted separately, so a failed insert shows its
						// own toast and the loop continues with the next one.
						for (Certificado certificado : retornoSincronismoCertificadoTO.getCertificados()) {
							if (certificado != null) {
								try {
									certificado.setDistribuicao(distribuicao);
									certificadoDAO.insert(certificado);
								} catch (final Exception e) {
									mContex.runOnUiThread(new Runnable() {
										@Override
										public void run() {

											Toast.makeText(mContex, "Erro ao inserir Certificado Id: " + certificado.getIdCertificado() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
										}
									});

								}
							}
						}
						// Server errors arrive as one concatenated string and are shown in a
						// single toast.
						if (retornoSincronismoCertificadoTO.getErrosConcatenados() != null && !retornoSincronismoCertificadoTO.getErrosConcatenados().isEmpty()) {
							mContex.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContex, retornoSincronismoCertificadoTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}

				} catch (final Exception e) {
					mContex.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
				// This runs after any reply that passed the JSON check, even one that caused
				// insert or parse errors, so the success toast can follow error toasts.
				mContex.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContex, "Certificados(s) sincronizado(s) com sucesso!", Toast.LENGTH_LONG).show();
						// Both flags are unboxed here, so they need non-null values before the
						// task reaches this point.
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

	public void setFinalizaContexto(Boolean finalizaContexto) {
		this.finalizaContexto = finalizaContexto;
	}

	public Boolean getFinalizaDialogo() {
		return finalizaDialogo;
	}

	public void setFinalizaDialogo(Boolean finalizaDialogo) {
		this.finalizaDialogo = finalizaDialogo;
	}
}
