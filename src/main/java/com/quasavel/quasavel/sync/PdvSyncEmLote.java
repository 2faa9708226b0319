/*
 * Sends this device's unsynchronized PDVs to the server in batches from a background AsyncTask and
 * applies the server's reply to the local database. doInBackground loops while a pending count
 * stays positive and posts each batch as JSON through realizaSincronismo. A valid reply goes to
 * sincronizaDados, which updates local sync flags and, for a MOTORISTA distributor, inserts PDVs
 * the server returns. After each batch it advances a counter that onProgressUpdate turns into a
 * dialog percentage. onPostExecute shows a success toast and, based on the two flags set by the
 * caller, closes the dialog and finishes the activity.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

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
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdvSyncEmLote {

	Activity mContex;
	Usuario usuario;
	Distribuicao distribuicao;
	ProgressDialog dialog;
	DetectaConexao conexao;
	PdvDAO pdvDAO;
	ArquivoDAO arquivoDAO;
	EnderecoDAO enderecoDAO;
	
	/**
	 * Read only in onPostExecute, which tests them directly, so the caller should set both through
	 * the setters before starting the sync.
	 */
	Boolean finalizaContexto;
	Boolean finalizaDialogo;
	
	/**
	 * Builds the connection helper and the three DAOs from the given activity, so each DAO shares
	 * that activity as its context.
	 */
	public PdvSyncEmLote(Activity mContex, ProgressDialog dialog, Usuario usuario, Distribuicao distribuicao){
		this.mContex = mContex;
		this.usuario = usuario;
		this.distribuicao = distribuicao;
		this.dialog = dialog;
		
		this.conexao = new DetectaConexao(mContex);
		this.pdvDAO = new PdvDAO(mContex);
		this.arquivoDAO = new ArquivoDAO(mContex);
		this.enderecoDAO = new EnderecoDAO(mContex);
	}
	
	/**
	 * The dialog text is changed through runOnUiThread, so the dialog is touched only on the UI
	 * thread whichever thread calls this method.
	 */
	public void iniciaSincronismo(){
		
		mContex.runOnUiThread(new Runnable() {
			public void run() {
				dialog.setMessage( "\nSincronizando PDV" );
			}
		});
		
		new PdvsAsyncTask().execute();
	}
	
	private class PdvsAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Per-run state: sincronizados accumulates the sizes of processed batches and
		 * totalASincronizar holds the initial pending count used as the percentage base.
		 */
		List<Long> idsPdv;
		Integer sincronizados;
		Integer totalASincronizar;
		Boolean realizaSincronismoGeral;
		
		private PdvsAsyncTask(){
			super();
			
			this.idsPdv = new ArrayList<Long>(0);
			this.sincronizados = 0;
			this.totalASincronizar = 0;
			realizaSincronismoGeral = Boolean.TRUE;
		}
		
		protected String doInBackground(String... params) {

				if ( distribuicao != null && distribuicao.getDistribuidor() != null ) {
					// The distributor's id is passed as a string both here and to the batch query
					// below, so the count and the fetched list use the same filter.
					Integer totalNaoSincronizados = pdvDAO.getAllPdvNaoSincronizadoCount( distribuicao.getDistribuidor().getId().toString() ); 
							
					// se o distribuidor da distribuição tiver função MOTORISTA, realiza sincronismo geral
					realizaSincronismoGeral = distribuicao.getDistribuidor() != null && 
								 			  distribuicao.getDistribuidor().getFuncao() != null && 
								 			  distribuicao.getDistribuidor().getFuncao().getDescricao() != null && 
								 			  distribuicao.getDistribuidor().getFuncao().getDescricao().equals( "MOTORISTA" );
					
					// Created once and reused for every batch; put replaces existing keys, so each
					// pass sends the current batch's pdvs while the other keys are rewritten with
					// the same values.
					JSONObject jsonPdvParaServidor = new JSONObject();
					
					if ( totalNaoSincronizados > 0 ) {
						
						totalASincronizar = totalNaoSincronizados;
						
						// Enquanto houver PDVs para sincronizar, entra em loop
						while( totalNaoSincronizados > 0 ){
							
							// Re-queried on each pass, so PDVs flagged as synchronized by the
							// previous reply are no longer returned.
							List<PDV> listPdvASincronizar = pdvDAO.getAllPdvNaoSincronizado( distribuicao.getDistribuidor().getId().toString() );
							
							JSONArray jsonArray = new JSONArray();
							
							try {
								
								for ( PDV pdv : listPdvASincronizar ) 
									jsonArray.put( pdv.toJSON() );
								
								jsonPdvParaServidor.put("pdvs", jsonArray );
								jsonPdvParaServidor.put("idDistribuicao", distribuicao.getIdDistribuicao() );
								
								// Only in general mode does the request carry every local PDV id
								// for this distributor plus the sincronizaTodosPdvs flag;
								// otherwise just pdvs and idDistribuicao are sent.
								if( realizaSincronismoGeral ){
									// Inclui os IDs de PDV deste distribuidor
									idsPdv = pdvDAO.getAllIdPdv( distribuicao.getDistribuidor().getId() );
									
									JSONArray arrayIds = new JSONArray();
									
									if( idsPdv != null && ! idsPdv.isEmpty() )
										for( Long id : idsPdv )
											arrayIds.put( id );
									
									jsonPdvParaServidor.put("idsPdvsGravadosNoApp", arrayIds );
									jsonPdvParaServidor.put("sincronizaTodosPdvs", realizaSincronismoGeral );
								}
								
							} catch (JSONException e) {
								// A JSON error is only printed, and the request below still goes
								// out with whatever keys were added before it.
								e.printStackTrace();
							}
							
							// Vai para o servidor
							realizaSincronismo( jsonPdvParaServidor.toString(), listPdvASincronizar.size() );
							
							// Lowers the pending count by the batch size. For example, 7 pending
							// with 5 fetched leaves 2, so a second pass runs.
							totalNaoSincronizados -= listPdvASincronizar.size();
						}
						
					}	
					
				}

			return "";
		}
		
		/**
		 * Posts one batch and hands a usable reply to sincronizaDados; any exception, network
		 * failures included, becomes a toast and the loop carries on with the next batch.
		 */
		private void realizaSincronismo( String urlParameters, Integer tamanhoAtual ){
			
			try{
				
				HttpClient httpClient = new DefaultHttpClient(); 
	            HttpPost httpPost = new HttpPost("http://"+ usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/pdv/sincronizar");
	            
	            httpPost.setEntity(new StringEntity(urlParameters, "UTF-8"));
	            httpPost.setHeader("Content-type", "application/json");
	
	            HttpResponse response = httpClient.execute(httpPost); // realiza a requisição
	
	            // If the reply is null, empty or not valid JSON, the method returns without
	            // changing local data and without advancing the progress counter.
	            String answer = HttpUtils.readResponse( response ); // lê a resposta
	            
	            // caso retornar valor vazio ou não valido
	            if ( answer == null || answer.isEmpty() || ! JsonUtils.isJSONValid(answer) )
	            	return;
	            
	    		// chama método para sincronizar dados do servidor com o appAndroid
	    		sincronizaDados( answer, tamanhoAtual );
				
			}catch( final Exception e ){
				mContex.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContex, "Erro no sincronismo de PDVS!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		/**
		 * Applies the reply in a fixed order: success mapping, then error reset, then server PDV
		 * import, then the server error toast. The progress counter advances afterwards even when
		 * parsing fails.
		 */
		private void sincronizaDados(String jsonDados, Integer tamanhoAtual) {
			
			if( jsonDados != null && ! jsonDados.isEmpty() && JsonUtils.isJSONValid(jsonDados) ){
			
			final RetornoSincronismoPdvTO retornoSincronismoPdvTO;
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			// Gson parses date fields in the reply with this ISO-style pattern, including
			// milliseconds and a numeric zone offset.
			gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

			Gson gson = gsonBuilder.create();
			
			try{
            	
            	retornoSincronismoPdvTO = gson.fromJson( jsonDados, RetornoSincronismoPdvTO.class );
            	
            	if( retornoSincronismoPdvTO != null ){
	            	
					// When a mapping is present, each key is a local PDV id looked up with getById
					// and each value is stored as that PDV's idPdv; in that case the plain success
					// list is not read.
					if( retornoSincronismoPdvTO.getListDeparaIdPdv() != null && ! retornoSincronismoPdvTO.getListDeparaIdPdv().isEmpty() ){
						
						for( Map.Entry<Integer, Long> dePara : retornoSincronismoPdvTO.getListDeparaIdPdv().entrySet() ){
							
							PDV pdvInserido = pdvDAO.getById( dePara.getKey() );
							
							if( pdvInserido != null ){
								// atualiza a flag do PDV
								pdvInserido.setIdPdv( dePara.getValue() );
								pdvInserido.setSincronizado("S");
								
								pdvDAO.update( pdvInserido );
							}
						}
						
					}else{
						// atualiza registros com sucesso
						for( Integer idPdv : retornoSincronismoPdvTO.getListIntSuccess() ){
							
							if( idPdv != null ){
								// busca o PDV e atualiza a flag do PDV
								PDV pdvInserido = pdvDAO.getById( idPdv );
								pdvInserido.setSincronizado("S");
								
								pdvDAO.update( pdvInserido );
							}
						}
					}
					
	            	// atualiza registros com erro
	            	for( Integer idPdv : retornoSincronismoPdvTO.getListIntError() ){
	            		
	            		// An error id resets the flag to N only if it is currently S, which also
	            		// undoes a success mark applied earlier in this same reply.
	            		if( idPdv != null ){
	            			// busca o PDV e atualiza a flag do PDV
	            			PDV pdvErro = pdvDAO.getById( idPdv );
	            			
	            			//se o PDV estiver com o campo sincronizado em 'S', atualiza flag de sincronizado para 'N'
	            			if( "S".equalsIgnoreCase( pdvErro.getSincronizado() ) ){
	            				pdvErro.setSincronizado("N");
	            				pdvDAO.update( pdvErro );
	            			}
	            		}
	            	}
	            	
					// Only in general mode are server PDVs copied into the local database; each
					// one has its own try so a failing PDV produces a toast and the loop
					// continues.
					if( realizaSincronismoGeral ){
						
						if( retornoSincronismoPdvTO.getPdvs() != null ){
							
							PDV pdvLocal;
							
							for( final PDV pdvServidor : retornoSincronismoPdvTO.getPdvs() ){
								
								try{
									
									// A PDV that matches by idPdv, nome fantasia and CNPJ is taken
									// as already stored locally and skipped.
									List<PDV> listPdvs = pdvDAO.getAllPdvByPdvIdAndNome( pdvServidor.getIdPdv(), pdvServidor.getNomeFantasia(), pdvServidor.getCnpj() );
									
									//verifica se já esta gravado
									if( listPdvs != null && ! listPdvs.isEmpty() )
										continue;
									
									Arquivo arquivo = pdvServidor.getArquivo();
									// A missing Arquivo is replaced with an empty one so that
									// every inserted PDV gets an image record, either the decoded
									// Base64 or the placeholder drawable.
									if (arquivo == null) pdvServidor.setArquivo(arquivo = new Arquivo());
										
									// decodifica o arquivo em base64
									if( arquivo != null && arquivo.getBase64Encoded() != null && ! arquivo.getBase64Encoded().isEmpty() ){
										byte[] base64Decoded = Base64.decodeBase64( arquivo.getBase64Encoded().getBytes() );
										
										//transforma o array base64 em byte[]
										arquivo.setConteudoArquivo( base64Decoded );
									}
									else{
										byte[] drawableNoImage = BitmapUtils.getDrawableWithoutImage(mContex);
										arquivo.setConteudoArquivo( drawableNoImage );
									}
									
									//seta a flag de arquivo original	
									arquivo.setArquivoOriginal( Boolean.TRUE );
									
									// The file is inserted before the PDV that refers to it.
									arquivoDAO.insert( arquivo );
									
									// An address is stored only when it carries an id.
									Endereco endereco = pdvServidor.getEndereco();
									
									if( endereco != null && endereco.getIdEndereco() != null )
										enderecoDAO.insert( endereco );
									
									// The server object itself is saved, tied to the current
									// distributor and already marked S.
									pdvLocal = pdvServidor;
									
									pdvLocal.setDistribuidor( distribuicao.getDistribuidor() );
									pdvLocal.setSincronizado("S");
									
									pdvDAO.insert( pdvLocal );
									
								}catch(final Exception e){
									mContex.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(mContex, "Erro ao inserir PDV Id: "+ pdvServidor.getIdPdv() +"!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
										}
									});
								}	
	            				
							}
							
						}
						
	            	}
					
					// Server errors are shown in one toast, apart from the per-batch outcome.
					if ( retornoSincronismoPdvTO.getErrosConcatenados() != null && ! retornoSincronismoPdvTO.getErrosConcatenados().isEmpty() ) {
						mContex.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContex, retornoSincronismoPdvTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
							}
						});
					}
            	}
			}catch(final Exception e){
				mContex.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
			
			}
			
			// For example, batches of 4 and 6 out of 10 publish 4 and then 10.
			sincronizados += tamanhoAtual;
			
			publishProgress( sincronizados );
		}
		
		@Override
	    protected void onProgressUpdate(Integer... valores) 
	    {
			// Calcula o percentual 
			final Integer quantidadeAtual = valores[0] != null ? valores[0].intValue() : 0;
			// Integer division truncates: 4 of 10 gives 40, and 1 of 3 gives 33. This only runs
			// after at least one batch, so the total is positive here.
			final Integer percentual = quantidadeAtual*100/totalASincronizar;
	         
			mContex.runOnUiThread(new Runnable() {
				public void run() {
					dialog.setProgress( percentual );
				}
			});
	    }
		
	    /**
	     * Runs once all batches are processed, whatever their individual results, so the success
	     * toast appears even if some batches failed.
	     */
	    @Override
	    protected void onPostExecute(String valor) 
	    {
	    	// exibe toast de sincronismo concluido com sucesso
	    	mContex.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContex, "PDV(s) sincronizado(s) com sucesso!", Toast.LENGTH_LONG).show();
					
					// fecha diálogo
					if( getFinalizaDialogo() )
						if( dialog != null && dialog.isShowing() )
							dialog.cancel();
					
					// fecha tela
					if( getFinalizaContexto() )
						mContex.finish();
				}
			});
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
