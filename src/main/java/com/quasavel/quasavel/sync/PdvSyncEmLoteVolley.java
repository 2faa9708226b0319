/*
 * Sends the PDVs not yet synchronized for the current distributor to the server in batches over
 * Volley, and applies each server reply to the local database. iniciaSincronismo sets the dialog
 * message and starts PdvsAsyncTask. Its background step counts the pending PDVs, then repeatedly
 * loads a batch and queues it through realizaSincronismo. Each JSON reply goes to sincronizaDados,
 * which marks the sent PDVs as synchronized or not. For a MOTORISTA distributor it also inserts
 * server PDVs that are missing locally. Dialog progress is the running count of acknowledged PDVs
 * over the initial total, and at 100% the two flags decide whether to close the dialog and finish
 * the activity.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.EnderecoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.to.RetornoSincronismoPdvTO;
import com.quasavel.quasavel.util.BitmapUtils;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdvSyncEmLoteVolley {
	Activity mContex;
	Usuario usuario;
	Distribuicao distribuicao;
	ProgressDialog dialog;
	DetectaConexao conexao;
	PdvDAO pdvDAO;
	ArquivoDAO arquivoDAO;
	EnderecoDAO enderecoDAO;
	/**
	 * Both flags are unboxed when progress reaches 100, so they need a value before
	 * iniciaSincronismo is called.
	 */
	Boolean finalizaContexto;
	Boolean finalizaDialogo;
	Boolean realizaSincronismoGeral = true;
	
	public PdvSyncEmLoteVolley(final Activity mContex, ProgressDialog dialog, Usuario usuario, Distribuicao distribuicao){
		this.mContex = mContex;
		this.usuario = usuario;
		this.distribuicao = distribuicao;
		this.dialog = dialog;
		this.conexao = new DetectaConexao(this.mContex);
		this.pdvDAO = new PdvDAO(this.mContex);
		this.arquivoDAO = new ArquivoDAO(this.mContex);
		this.enderecoDAO = new EnderecoDAO(this.mContex);
	}
	
	/**
	 * Posts the message change to the UI thread and starts the task; the sync runs asynchronously
	 * and this returns at once.
	 */
	public void iniciaSincronismo(){
		mContex.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.setMessage("\nSincronizando PDV");
			}
		});
		new PdvsAsyncTask().execute();
	}
	
	private class PdvsAsyncTask extends AsyncTask<String, Integer, String> {
		
		List<Long> idsPdv = new ArrayList<>(0); 
		/**
		 * Grows in the Volley success callback by the size of each acknowledged batch and feeds
		 * publishProgress.
		 */
		Integer sincronizados = 0;
		/**
		 * Set once to the initial pending count and used as the divisor for the percentage; it
		 * stays 0 when nothing is pending, and then no request is sent.
		 */
		Integer totalASincronizar = 0;
		/**
		 * Decides whether sincronizaDados imports PDVs from the reply; recomputed in
		 * doInBackground as true only when the distributor's function description is exactly
		 * MOTORISTA.
		 */
		Boolean realizaSincronismoGeral = true;
		
		@Override
		protected String doInBackground(String... conexao) {
			//le os dados do DB e enviando ao servidor para sincronismo
			if (distribuicao != null && distribuicao.getDistribuidor() != null){
				// Counted once; the loop below subtracts each loaded batch size instead of
				// counting again.
				Integer totalPdvParaSincronizar = pdvDAO.getAllPdvNaoSincronizadoCount(distribuicao.getDistribuidor().getId().toString());
				realizaSincronismoGeral = (distribuicao.getDistribuidor() != null && distribuicao.getDistribuidor().getFuncao() != null 
						&& distribuicao.getDistribuidor().getFuncao().getDescricao() != null && distribuicao.getDistribuidor().getFuncao().getDescricao().equals("MOTORISTA"));
				GsonBuilder gsBuilder = new GsonBuilder();
				gsBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
				gsBuilder.create();
				if (totalPdvParaSincronizar > 0){
					totalASincronizar = totalPdvParaSincronizar;
					// Requests are only queued here and their replies are applied later, so the
					// loop ends by subtracting batch sizes from the count; for example, 30 pending
					// and a load returning 30 rows end after one pass.
					while (totalPdvParaSincronizar > 0){
						List<PDV> pdvsNaoSincronizados = pdvDAO.getAllPdvNaoSincronizado(distribuicao.getDistribuidor().getId().toString());
						realizaSincronismo(pdvsNaoSincronizados);
						totalPdvParaSincronizar = totalPdvParaSincronizar - pdvsNaoSincronizados.size();
					}
				}
			}
			return "";
		}
		
		/**
		 * Builds the body {pdvs:[...], idDistribuicao} from the batch and queues a POST to the
		 * host and port taken from the user's parameters; Volley delivers both listener callbacks
		 * on the main thread.
		 */
		private void realizaSincronismo(final List<PDV> pdvsNaoSincronizados){
			String url = "http://" + PdvSyncEmLoteVolley.this.usuario.getParametro().getIpServidor() + ":" + PdvSyncEmLoteVolley.this.usuario.getParametro().getPortaServidor() + "/quasavel/pdv/novo/sincronizar";
			JSONObject jsonObject = new JSONObject();
			try {
				JSONArray array = new JSONArray();
				for (PDV pdv : pdvsNaoSincronizados) {
					array.put(pdv.toJSON());
				}
				jsonObject.put("pdvs", array);
				jsonObject.put("idDistribuicao", distribuicao.getIdDistribuicao());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
		        public void onResponse(JSONObject response) {
		    		// The reply is applied before the counter grows, so the dialog reaches 100%
		    		// only after the last batch's updates are stored.
		    		sincronizaDados(response.toString());
		    		sincronizados += pdvsNaoSincronizados.size();
		    		publishProgress(sincronizados);
		        }
		    }, new Response.ErrorListener() {
		    	@Override
		        public void onErrorResponse(VolleyError error) {
		    		error.printStackTrace();
		    		// On failure the shared dialog is dismissed and the counter does not advance,
		    		// so the completion actions never run for this sync.
		    		mContex.runOnUiThread(new Runnable() {
		    			@Override
		    			public void run() {
		    				if (dialog != null)
		    					dialog.dismiss();
		    				Toast.makeText(mContex, "Servidor do aplicativo está inacessível!", Toast.LENGTH_LONG).show();
		    			}
		    		});
		        }
		    });
			// Uses a 4000 ms timeout per attempt, with Volley's default retry count and backoff
			// multiplier.
			request.setRetryPolicy(new DefaultRetryPolicy(4000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// A new request queue is created for every batch.
			Volley.newRequestQueue(mContex).add(request);
		}
		
		private void sincronizaDados(String resp) {
			// Null, empty or non-JSON replies are ignored, and no PDV changes.
			if (resp != null && !resp.isEmpty() && JsonUtils.isJSONValid(resp)) {
				//atualiza os PDVs enviados que foram salvos com sucesso
				GsonBuilder builder = new GsonBuilder();
				builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = builder.create();
				try {
					final RetornoSincronismoPdvTO retornoSincronismoPdvTO = gson.fromJson(resp, RetornoSincronismoPdvTO.class);
					if (retornoSincronismoPdvTO != null) {
						//atualiza id local do PDV pelo id do servidor
						if (retornoSincronismoPdvTO.getListDeparaIdPdv() != null && !retornoSincronismoPdvTO.getListDeparaIdPdv().isEmpty()) {
							for (Map.Entry<Integer, Long> pdvMap : retornoSincronismoPdvTO.getListDeparaIdPdv().entrySet()) {
								PDV pdv = pdvDAO.getById(pdvMap.getKey());
								if (pdv != null) {
									pdv.setIdPdv(pdvMap.getValue());
									pdv.setSincronizado("S");
									pdvDAO.update(pdv);
								}
							}
						} else {
							for (Integer idPdv : retornoSincronismoPdvTO.getListIntSuccess()) {
								if (idPdv != null) {
									PDV pdv = pdvDAO.getById(idPdv);
									pdv.setSincronizado("S");
									pdvDAO.update(pdv);
								}
							}
						}
						// Errors are applied after successes, so a PDV listed in both ends as N;
						// only PDVs currently marked S are rewritten.
						for (Integer idPdv : retornoSincronismoPdvTO.getListIntError()) {
							if (idPdv != null) {
								PDV pdv = pdvDAO.getById(idPdv);
								if ("S".equalsIgnoreCase(pdv.getSincronizado())) {
									pdv.setSincronizado("N");
									pdvDAO.update(pdv);
								}
							}
						}
						
						// Imports a server PDV only when no local PDV matches its id, fantasy name
						// and CNPJ. Each imported PDV gets an image record holding the decoded
						// Base64 content, or the app's placeholder drawable when none is sent.
						if (realizaSincronismoGeral && retornoSincronismoPdvTO.getPdvs() != null) {
							//recebe atualizacoes de outros pdvs de outros usuario
							for (PDV pdv : retornoSincronismoPdvTO.getPdvs()) {
								try {
									List<PDV> pdvsLocais = pdvDAO.getAllPdvByPdvIdAndNome(pdv.getIdPdv(), pdv.getNomeFantasia(), pdv.getCnpj());
									if (pdvsLocais == null || pdvsLocais.isEmpty()) {
										Arquivo arquivoOriginal = pdv.getArquivo();
										if (arquivoOriginal == null) pdv.setArquivo(arquivoOriginal = new Arquivo());
										if (arquivoOriginal != null && (arquivoOriginal.getBase64Encoded() != null && !arquivoOriginal.getBase64Encoded().isEmpty())) {
											byte[] decoded = Base64.decodeBase64(arquivoOriginal.getBase64Encoded().getBytes());
											arquivoOriginal.setConteudoArquivo(decoded);
										} else {
											arquivoOriginal.setConteudoArquivo(BitmapUtils.getDrawableWithoutImage(mContex));
										}

										arquivoOriginal.setArquivoOriginal(Boolean.TRUE);
										//insere primeiro a imagem
										arquivoDAO.insert(arquivoOriginal);

										Endereco enderecoDoPdv = pdv.getEndereco();
										// Only an address that carries an id is inserted.
										if (enderecoDoPdv != null && enderecoDoPdv.getIdEndereco() != null) {
											enderecoDAO.insert(enderecoDoPdv);
										}

										//vide relationamento - em caso de usuario motorista
										pdv.setDistribuidor(distribuicao.getDistribuidor());
										// Imported PDVs are tied to the current distributor and
										// get the same S status as PDVs the server confirmed.
										pdv.setSincronizado("S");
										pdvDAO.insert(pdv);
									}
								} catch (Exception exc) {
									// A failure on one PDV shows a toast, and the loop moves on to
									// the next.
									Toast.makeText(mContex, "Erro ao inserir PDV Id: " + pdv.getIdPdv() + "!\nErro: " + exc.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
						}
						if (retornoSincronismoPdvTO.getErrosConcatenados() != null && !retornoSincronismoPdvTO.getErrosConcatenados().isEmpty()){
							mContex.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContex, retornoSincronismoPdvTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				} catch (final Exception exc) {
					// Any parsing or database failure above stops the remaining updates for this
					// reply and is reported on the UI thread.
					mContex.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + exc.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
		
		@Override
        protected void onProgressUpdate(Integer... valores) {
			final Integer value = ((valores[0] != null) ? valores[0] : 0);
			// Integer percentage: 20 of 30 acknowledged gives 2000/30 = 66, and 30 of 30 gives
			// 100, which shows the success toast and applies the close and finish flags.
			final Integer r = (value * 100) / totalASincronizar;
			mContex.runOnUiThread(new Runnable() {
				@Override
				public void run() {dialog.setProgress(r);
					if (r >= 100){
						Toast.makeText(mContex, "PDV(s) sincronizado(s) com sucesso!", Toast.LENGTH_LONG).show();
						if (getFinalizaDialogo() && dialog != null && dialog.isShowing())
							dialog.cancel();
						if (getFinalizaContexto())
							mContex.finish();
					}
				}
			});
        }
	}
	
	public Boolean getFinalizaContexto() {
		return finalizaContexto;
	}

	/**
	 * When true, the activity is finished once progress reaches 100.
	 */
	public void setFinalizaContexto(Boolean finalizaContexto) {
		this.finalizaContexto = finalizaContexto;
	}


	public Boolean getFinalizaDialogo() {
		return finalizaDialogo;
	}


	/**
	 * When true, the dialog is cancelled at completion if it is still showing.
	 */
	public void setFinalizaDialogo(Boolean finalizaDialogo) {
		this.finalizaDialogo = finalizaDialogo;
	}
}
