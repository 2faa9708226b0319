/*
 * Pushes locally pending records to a remote HTTP service and applies the service's answers to the
 * local database. There are five kinds of record: PDVs, launches (lançamentos), goals (metas),
 * seals (selos) and certificates. Each kind has its own AsyncTask. onPreExecute reads local state
 * through a DAO, doInBackground serializes a transfer object to JSON and POSTs it, and
 * onPostExecute parses the reply and inserts or updates local rows. All tasks share the activity,
 * the user (which holds the server address), the distribution and one ProgressDialog. The public
 * inicia methods create that dialog first and then start the tasks, with flags on each task
 * deciding whether it closes the dialog, finishes the activity or recreates it.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.EnderecoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Certificado;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Meta;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Selo;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.model.to.RetornoSincronismoCertificadoTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoLancamentoTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoMetaTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoPdvTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoSeloTO;
import com.quasavel.quasavel.model.to.SincronismoCertificadoTO;
import com.quasavel.quasavel.model.to.SincronismoLancamentoDistribuicaoTO;
import com.quasavel.quasavel.model.to.SincronismoMetaTO;
import com.quasavel.quasavel.model.to.SincronismoPdvTO;
import com.quasavel.quasavel.model.to.SincronismoSeloTO;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.JsonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Every instance is bound to one activity and one distribution. Its inner tasks read and write the
 * outer fields directly, so a single instance should drive one synchronism run at a time; a second
 * run would replace the shared dialog while the first is still updating it.
 */
public class SincronismoTaskManagerCopy {

    /**
     * Activity used as the DAO context, as the target of runOnUiThread for every dialog and toast
     * update, and as the object finished or recreated when a task's flags ask for it.
     */
    Activity mContex;
    /**
     * Only usuario.getParametro() is read, for the server IP and port that every request URL is
     * built from.
     */
    Usuario usuario;
    /**
     * Supplies the local key (getId) for DAO queries and the server key (getIdDistribuicao) for
     * request bodies. It may be null; the onPreExecute guards then leave lists empty, and the
     * request step fails inside its try block, which reports the error in a toast.
     */
    Distribuicao distribuicao;
    
    DetectaConexao conexao;
    
    /**
     * These DAOs are created once in the constructor and shared by every task this instance
     * starts.
     */
    LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    PdvDAO pdvDAO;
    ArquivoDAO arquivoDAO;
    EnderecoDAO enderecoDAO;
    SeloDAO seloDAO;
    MetaDAO metaDAO;
    CertificadoDAO certificadoDAO;
    
    /**
     * One dialog shared by all tasks. Each task moves it from 10 to 100 again, so in a general run
     * the bar restarts for every entity. Tasks call setProgress on it without a null check, so an
     * inicia method must create it before any task runs.
     */
    ProgressDialog dialog;
    
    /**
     * Builds every DAO and the connection helper from the same activity; nothing is queried or
     * sent until an inicia method is called.
     */
    public SincronismoTaskManagerCopy(Activity contex, Usuario usuario,
    		Distribuicao distribuicao){
        
        mContex = contex;
        this.usuario = usuario;
        this.distribuicao = distribuicao;
        
        conexao = new DetectaConexao(mContex);
        
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(mContex);
        pdvDAO = new PdvDAO(mContex);
        arquivoDAO = new ArquivoDAO(mContex);
        enderecoDAO = new EnderecoDAO(mContex);
        seloDAO = new SeloDAO(mContex);
        metaDAO = new MetaDAO(mContex);
        certificadoDAO = new CertificadoDAO(mContex);

    }
    
    /**
     * Full synchronism. Every task is started in the order PDVs, metas, selos, certificados,
     * lançamentos. Under AsyncTask's default serial executor their background parts run one after
     * another in that order. Only the last task closes the dialog and recreates the activity, so
     * the earlier ones leave it open for the next.
     */
    public void iniciaSincronismoGeral(){
    	
    	// Called on the UI thread, runOnUiThread executes this block immediately. The dialog
    	// therefore exists before execute() below invokes onPreExecute, which already calls
    	// setProgress on it.
    	mContex.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                dialog = new ProgressDialog(mContex);
                
                dialog.setTitle("Sincronismo Geral");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    	
    	PdvsAsyncTask pdvsAsyncTask = new PdvsAsyncTask();
    	pdvsAsyncTask.setFinalizaDialog(Boolean.FALSE);
    	pdvsAsyncTask.setFinishContext(Boolean.FALSE);
    	// Sets a flag in the request body; the request carries it as sincronizaTodosPdvs. The
    	// tasks started by the other inicia methods leave it FALSE, so their requests do not set
    	// it.
    	pdvsAsyncTask.setSincronizaTodosPdvs(Boolean.TRUE);
    	pdvsAsyncTask.execute();
    	
    	// Metas, selos and certificados keep both flags FALSE: each ends at progress 100 but
    	// leaves the dialog open and the activity alive for the tasks queued after it.
    	MetasAsyncTask metasAsyncTask = new MetasAsyncTask();
    	metasAsyncTask.setFinalizaDialog(Boolean.FALSE);
    	metasAsyncTask.setFinishContext(Boolean.FALSE);
    	metasAsyncTask.execute();
    	
    	SelosAsyncTask selosAsyncTask = new SelosAsyncTask();
    	selosAsyncTask.setFinalizaDialog(Boolean.FALSE);
    	selosAsyncTask.setFinishContext(Boolean.FALSE);
    	selosAsyncTask.execute();

    	CertificadosAsyncTask certificadosAsyncTask = new CertificadosAsyncTask();
    	certificadosAsyncTask.setFinalizaDialog(Boolean.FALSE);
    	certificadosAsyncTask.setFinishContext(Boolean.FALSE);
    	certificadosAsyncTask.execute();
    	
    	// Last task of the run. It alone cancels the dialog and calls recreate() on the activity,
    	// and it also asks the server side for all launches through setSincronizaTodosLancamentos.
    	LancamentosAsyncTask lancamentoAsyncTask = new LancamentosAsyncTask();
    	lancamentoAsyncTask.setFinalizaDialog(Boolean.TRUE);
    	lancamentoAsyncTask.setFinishContext(Boolean.FALSE);
    	lancamentoAsyncTask.setContextRecreate(Boolean.TRUE);
    	lancamentoAsyncTask.setSincronizaTodosLancamentos(Boolean.TRUE);
    	lancamentoAsyncTask.execute();

    }
    
    /**
     * Lighter run that sends only PDVs and launches, and starts each task only when the local
     * count of unsynchronized rows is positive. With 0 pending PDVs and 3 pending launches, only
     * the launch task is executed.
     */
    public void iniciaSincronismoGeralComLoop(){
    	
    	mContex.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                dialog = new ProgressDialog(mContex);
                
                dialog.setTitle("Sincronismo Geral");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

    	Integer totalRegistrosPdvs = 0;
    	Integer totalRegistrosLancamentos = 0;
    	
    	// Without a distribution or distributor both counts stay 0, so neither task is started and
    	// the dialog is simply shown and cancelled.
    	if(distribuicao != null && distribuicao.getDistribuidor() != null){
    	
	    	// The counts are read synchronously on the calling thread before any task starts. The
	    	// PDV count is keyed by the distributor id as a string, the launch count by the local
	    	// distribution id.
	    	totalRegistrosPdvs = pdvDAO.getAllPdvNaoSincronizadoCount(distribuicao.getDistribuidor().getId().toString());
	
	    	totalRegistrosLancamentos = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoCount(distribuicao.getId());
	
    	}
    	
    	PdvsAsyncTask pdvAsyncTask = new PdvsAsyncTask();
    	pdvAsyncTask.setFinalizaDialog(Boolean.FALSE);
    	pdvAsyncTask.setFinishContext(Boolean.FALSE);
    	
    	Integer loopPdvTotal = totalRegistrosPdvs;
    	
    	// An AsyncTask instance can be executed only once, so a fresh task is created on every
    	// call; when the count is zero the instance is simply discarded.
    	if (loopPdvTotal > 0) {
	    	
    		pdvAsyncTask.execute();
    		
		}
    	
    	LancamentosAsyncTask lancamentoAsyncTask = new LancamentosAsyncTask();
    	lancamentoAsyncTask.setFinalizaDialog(Boolean.FALSE);
    	lancamentoAsyncTask.setFinishContext(Boolean.FALSE);
    	// Neither task here sets finalizaDialog, finishContext or recreateContext, so they never
    	// close the dialog, finish the activity or recreate it.
    	lancamentoAsyncTask.setRefreshHomeFragment(Boolean.FALSE);
    	
    	Integer loopTotal = totalRegistrosLancamentos;
    	
    	if (loopTotal > 0) {
	    	
    		lancamentoAsyncTask.execute();
    		
		}
    	
    	// This cancel is queued as soon as the tasks are started and does not wait for them. The
    	// dialog closes while they may still be running, and their later setProgress calls act on
    	// the cancelled dialog object.
    	mContex.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(dialog != null && dialog.isShowing()){  
                    dialog.cancel();
                }           
            }
        });
    
    }
    
  /**
   * Sends only PDVs. Because both flags are TRUE, the task cancels the dialog and finishes the
   * activity once the reply has been processed, even when the request failed.
   */
  public void iniciaSincronismoPdvs(){
    	
    	mContex.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                dialog = new ProgressDialog(mContex);
                
                dialog.setTitle("Sincronismo de PDV's");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    	
    	PdvsAsyncTask pdvAsyncTask = new PdvsAsyncTask();
    	pdvAsyncTask.setFinalizaDialog(Boolean.TRUE);
    	pdvAsyncTask.setFinishContext(Boolean.TRUE);
    	pdvAsyncTask.execute();
    
    }
    
    /**
     * Sends only the launches of one PDV. If pdv or its id is null, the task falls back to all
     * pending launches of the distribution. The activity is finished at the end.
     */
    public void iniciaSincronismoLancamentos(final PDV pdv){
    	
    	mContex.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                dialog = new ProgressDialog(mContex);
                
                dialog.setTitle("Sincronismo de Lançamentos");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    	
    	LancamentosAsyncTask lancamentoAsyncTask = new LancamentosAsyncTask();
    	lancamentoAsyncTask.setFinalizaDialog(Boolean.TRUE);
    	lancamentoAsyncTask.setFinishContext(Boolean.TRUE);
    	lancamentoAsyncTask.setPdv(pdv);
    	lancamentoAsyncTask.execute();
        
    }
    
    /**
     * Same as iniciaSincronismoLancamentos, but finishContext is FALSE, so the calling activity
     * stays open after the dialog closes.
     */
    public void iniciaSincronismoLancamentosSemFinalizarContexto(final PDV pdv){
    	
    	mContex.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                dialog = new ProgressDialog(mContex);
                
                dialog.setTitle("Sincronismo de Lançamentos");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    	
    	LancamentosAsyncTask lancamentoAsyncTask = new LancamentosAsyncTask();
    	lancamentoAsyncTask.setFinalizaDialog(Boolean.TRUE);
    	lancamentoAsyncTask.setFinishContext(Boolean.FALSE);
    	lancamentoAsyncTask.setPdv(pdv);
    	lancamentoAsyncTask.execute();
        
    }
    
    /**
     * Reads the whole response body as text. Each readLine drops its line terminator, so lines are
     * joined with no separator: a body of {"a":1 on one line and } on the next comes back as
     * {"a":1}. JSON survives this because line breaks there are only whitespace.
     */
    public String readResponse(HttpResponse res) {
    
    	InputStream is = null;
    	String return_text = "";
    	try {
	    	is = res.getEntity().getContent(); 
	    	BufferedReader bufferReader = new BufferedReader( new InputStreamReader(is));
	    	StringBuffer sb = new StringBuffer();
	    	String line = "";
	    	// Reads until end of stream; the text is assigned to return_text only after the loop
	    	// completes.
	    	while ((line = bufferReader.readLine()) != null) {
	    		sb.append(line);
	    	}
	    	return_text = sb.toString();
    	} catch (Exception e) { }
    	return return_text;
    }

    
    /**
     * Sends new or changed PDVs and the ids of every PDV already stored, then applies the reply.
     * The reply can remap local ids to server ids, confirm or reject sent rows, and bring server
     * PDVs that are missing locally.
     */
    private class PdvsAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Filled in onPreExecute with local PDVs not yet synchronized for the current distributor;
		 * starts empty, so a missing distribution yields an empty send list instead of null.
		 */
		List<PDV> pdvsNaoSincronizados = new ArrayList<PDV>(0);

		/**
		 * Server-side PDV ids already stored on the device; the request sends them as
		 * idsPdvsGravadosNoApp.
		 */
		List<Long> idsPdv = new ArrayList<Long>(0);
		
		/**
		 * When TRUE, onPostExecute cancels the shared dialog at the end.
		 */
		Boolean finalizaDialog = Boolean.FALSE;
		
		/**
		 * When TRUE, onPostExecute finishes mContex at the end, after the dialog step.
		 */
		Boolean finishContext = Boolean.FALSE;

		Boolean sincronizaTodosPdvs = Boolean.FALSE;
		
        @Override
        protected void onPreExecute() {
        	
        	// Both queries need a distributor; otherwise both lists keep their empty defaults and
        	// the request carries neither list.
        	if(distribuicao != null && distribuicao.getDistribuidor() != null){
        		// The pending query takes the distributor id as a string while getAllIdPdv takes
        		// the raw id value.
        		pdvsNaoSincronizados = pdvDAO.getAllPdvNaoSincronizado(distribuicao.getDistribuidor().getId().toString());
        		
        		idsPdv = pdvDAO.getAllIdPdv(distribuicao.getDistribuidor().getId());
        	}
	        
        	mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setProgress(10);
                }
            });
        }

        /**
         * Runs on the worker thread, so every dialog update goes through runOnUiThread. Progress
         * example with 2 pending PDVs and no stored ids: 10 from onPreExecute, 20 here, 30
         * skipped, then 50 and 80, and finally 100 in onPostExecute.
         */
        protected String doInBackground(String... urls) {
        	
            String retorno =  "";

            mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando PDVS");
                }
            });

            GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsonBuilder.create();
			
			SincronismoPdvTO sincronismoPdvTo = new SincronismoPdvTO();
			
			// Empty lists are not attached, so the transfer object keeps whatever default the PDV
			// list property has in that case.
			if(pdvsNaoSincronizados != null
					&& !pdvsNaoSincronizados.isEmpty()){
				
				sincronismoPdvTo.setPdvs(pdvsNaoSincronizados);
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(20);
	                    
	                }
	            });
			}
			
			if(idsPdv != null
					&& !idsPdv.isEmpty()){
				
				sincronismoPdvTo.setIdsPdvsGravadosNoApp(idsPdv);
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(30);
	                    
	                }
	            });
			}
			
			// The Boolean field may be null if a caller passes null to its setter; that case is
			// treated as false.
			if(sincronizaTodosPdvs != null && sincronizaTodosPdvs){
				
				sincronismoPdvTo.setSincronizaTodosPdvs(Boolean.TRUE);
			}
			
			// Everything from here can throw, including an NPE when distribuicao is null. Any
			// throw lands in the catch below, which shows a toast and leaves retorno as "", so
			// onPostExecute skips processing and only runs the final dialog step.
			try{
			
				sincronismoPdvTo.setIdDistribuicao(distribuicao.getIdDistribuicao());
			
				// Request dates are written through DateJsonConverter, while the reply is parsed
				// later with a fixed date pattern. The two directions therefore depend on
				// different date settings.
				String json = gson.toJson(sincronismoPdvTo);
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(50);
	                    
	                }
	            });
	            
	            HttpClient client = new DefaultHttpClient();
	            
	            HttpPost httpPost = new HttpPost("http://"+usuario.getParametro().getIpServidor()+
	            		":"+usuario.getParametro().getPortaServidor()+"/quasavel/pdv/sincronizar");
	            StringEntity se = new StringEntity( json,"UTF-8");
	            httpPost.setEntity(se);
	            httpPost.setHeader("Content-type", "application/json");
	            // A blocking call on the worker thread. A non-2xx status does not throw here; its
	            // body is read like any other and is rejected later only if it is not valid JSON.
	            HttpResponse response = client.execute(httpPost);
	            
	            retorno = readResponse(response);
	            
	            mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(80);
	                    
	                }
	            });
			}
			catch (final Exception e) {
				
				// Called from the worker thread, so the toast is posted to the UI thread; e is
				// final so the Runnable can capture it.
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                	Toast.makeText(mContex, "Erro no sincronismo de PDVS!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
	                	
	                }
	            });
			}
           
            return retorno;
        }

        /**
         * Runs on the UI thread after doInBackground, so the DAO writes below run on the UI
         * thread. The final runOnUiThread block always runs, whether or not the reply was usable.
         */
        @Override
        protected void onPostExecute(String retorno) {

            super.onPostExecute(retorno);
            
            // Skips all local changes when the request failed (""), the body was empty, or
            // JsonUtils rejects it as JSON.
            if (retorno != null && !retorno.isEmpty() && JsonUtils.isJSONValid(retorno)) {
			
				GsonBuilder gsonBuilder = new GsonBuilder();
				// Reply dates must match this pattern, for example date, 'T', time with
				// milliseconds, and a numeric zone offset such as -0300.
				gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonBuilder.create();
				
				try {
				
					// One try covers the whole reply. An exception here, apart from the per-PDV
					// insert catch below, stops the remaining steps and shows a single generic
					// toast.
					RetornoSincronismoPdvTO pdvTO = gson.fromJson(retorno, RetornoSincronismoPdvTO.class);
					
					if(pdvTO != null){
					
						//Atualiza ids nos registros depara
						if(pdvTO.getListDeparaIdPdv() != null && !pdvTO.getListDeparaIdPdv().isEmpty()){
							
							// Keys are local row ids and values are the server ids. Each matched
							// local PDV receives its server id and is marked "S"; keys with no
							// local row are ignored.
							for (Map.Entry<Integer, Long> entry : pdvTO.getListDeparaIdPdv().entrySet()) {
								
								PDV pdvTemp = pdvDAO.getById(entry.getKey());
								
								if(pdvTemp != null){
									
									pdvTemp.setIdPdv(entry.getValue());
									pdvTemp.setSincronizado("S");
									
									pdvDAO.update(pdvTemp);
								
								}
								
							}
						}
						else{
							
							// Used only when the id map is null or empty; each listed local id is
							// then marked "S" without changing its server id.
							for (Integer pdvSuccess : pdvTO.getListIntSuccess()) {
								
								if(pdvSuccess != null){
									
									PDV pdvTemp = pdvDAO.getById(pdvSuccess);
									pdvTemp.setSincronizado("S");
									pdvDAO.update(pdvTemp);
								
								}
							}
							
						}
						
						//Registros com erro
						for (Integer pdvError : pdvTO.getListIntError()) {
							
							 // Rejected PDVs are flipped back to "N" only if they are currently
							 // "S", so they are sent again on the next run. Rows already "N" are
							 // not rewritten.
							 if(pdvError != null){
								 
								 PDV pdvTemp = pdvDAO.getById(pdvError);
								 
								 if("S".equalsIgnoreCase(pdvTemp.getSincronizado())){
									 
									 pdvTemp.setSincronizado("N");
									 pdvDAO.update(pdvTemp);
									 
								 }
								
							 }
						}
						
						//Insere os PDVs do servidor que ainda nao estao gravados no app
						for(PDV pdvTemp : pdvTO.getPdvs()){
							
							try{
							
								// Existence is checked by server id in the id_pdv column; a PDV
								// already present locally is left untouched, even if the server
								// copy differs.
								List<PDV> pdvBD = pdvDAO.getValor("id_pdv", pdvTemp.getIdPdv().toString());
								
								if(pdvBD == null || (pdvBD != null && pdvBD.isEmpty())){
	
									Arquivo arquivoPdv = pdvTemp.getArquivo();
									// A PDV without a file gets an empty Arquivo, so every
									// inserted PDV has a file row.
									if (arquivoPdv == null) pdvTemp.setArquivo(arquivoPdv = new Arquivo());
									// When base64 content is present it is decoded into bytes;
									// otherwise the bundled placeholder image is stored instead.
									if(arquivoPdv != null && arquivoPdv.getBase64Encoded() != null && !arquivoPdv.getBase64Encoded().isEmpty()){
										
										arquivoPdv.setConteudoArquivo(Base64.decodeBase64(arquivoPdv.getBase64Encoded().getBytes()));
										
									}
									else{
										
										arquivoPdv.setConteudoArquivo(getDrawableWithoutImage());
										
									}
									
									// Marked as original both for decoded server images and for
									// the placeholder.
									arquivoPdv.setArquivoOriginal(Boolean.TRUE);
									arquivoDAO.insert(arquivoPdv);
									
									Endereco enderecoPdv = pdvTemp.getEndereco();
									// The address is inserted only when it carries a server id;
									// otherwise no address row is written for this PDV.
									if(enderecoPdv != null && enderecoPdv.getIdEndereco() != null){
										enderecoDAO.insert(enderecoPdv);
									}
									
									// Server PDVs are attached to the local distributor and marked
									// synchronized, since they already exist on the server.
									pdvTemp.setDistribuidor(distribuicao.getDistribuidor());
									pdvTemp.setSincronizado("S");
	                                pdvDAO.insert(pdvTemp);	
	                                
								}
							}
							catch(Exception e){
								
								// One failing PDV only produces a toast and the loop continues
								// with the next; the UI thread is current, so Toast is called
								// directly.
								Toast.makeText(mContex, "Erro ao inserir PDV Id: "+pdvTemp.getIdPdv()+"!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
						
						// Server-side messages collected into one string are shown as a single
						// long toast.
						if(pdvTO.getErrosConcatenados() != null && !pdvTO.getErrosConcatenados().isEmpty()){
							
							mContex.runOnUiThread(new Runnable() {
				                
				                @Override
				                public void run() {
				                	Toast.makeText(mContex, pdvTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
				                	
				                }
				            });
						}
					}
				}
				catch (final Exception e) {
					
					mContex.runOnUiThread(new Runnable() {
		                
		                @Override
		                public void run() {
		                	Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
		                	
		                }
		            });
				}
            
			}
	            // Final step on the UI thread: progress 100, then the dialog is cancelled and the
	            // activity finished only if the matching flags are TRUE.
	            mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(100);
	                    
	                    if(getFinalizaDialog()){
	                    	
	                    	if(dialog != null && dialog.isShowing()){  
	                            dialog.cancel();
	                        }
	                    }
	                    
	                    // finish() runs after the dialog has been cancelled when both flags are
	                    // set, as in iniciaSincronismoPdvs.
	                    if(getFinishContext()){
	                    	
	                        mContex.finish();
	                        
	                    }
	                }
	            });
            
        }

		public Boolean getFinalizaDialog() {
			return finalizaDialog;
		}

		public void setFinalizaDialog(Boolean finalizaDialog) {
			this.finalizaDialog = finalizaDialog;
		}

		public Boolean getFinishContext() {
			return finishContext;
		}

		public void setFinishContext(Boolean finishContext) {
			this.finishContext = finishContext;
		}

		public Boolean getSincronizaTodosPdvs() {
			return sincronizaTodosPdvs;
		}

		public void setSincronizaTodosPdvs(Boolean sincronizaTodosPdvs) {
			this.sincronizaTodosPdvs = sincronizaTodosPdvs;
		}
    }
    
    /**
     * Same request and reply cycle for launches, with two differences: the reply can also remap
     * local file ids to server ids, and server launches are updated in place when already stored,
     * instead of being skipped.
     */
    private class LancamentosAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Pending launches to send, either for one PDV or for the whole distribution.
		 */
		private List<LancamentoDistribuicao> lancamentosNaoSincronizados = new ArrayList<LancamentoDistribuicao>(0);

		/**
		 * Server ids of stored launches; filled only in the whole-distribution case, so a
		 * single-PDV sync sends no id list.
		 */
		private List<Long> idsLancamentos = new ArrayList<Long>(0);
		
		private Boolean finalizaDialog = Boolean.FALSE;
		
		private Boolean finishContext = Boolean.FALSE;
		
		/**
		 * When TRUE, the activity is recreated at the end; only the general run sets it.
		 */
		private Boolean recreateContext = Boolean.FALSE;
		
		/**
		 * Stored and readable, but nothing in the final step branches on it.
		 */
		private Boolean refreshHomeFragment = Boolean.FALSE;
		
		/**
		 * Copied into the request as sincronizaTodosLancamentos; only the general run sets it
		 * TRUE.
		 */
		private Boolean sincronizaTodosLancamentos = Boolean.FALSE;

		/**
		 * Optional PDV filter set by the single-PDV inicia methods; null means the whole
		 * distribution.
		 */
		private PDV pdv = null;
		
        @Override
        protected void onPreExecute() {
        	
        	// Requires only the local distribution id, unlike the PDV task, which requires a
        	// distributor.
        	if(distribuicao != null && distribuicao.getId() != null){
        		
        		PDV pdv = getPdv();
        		
        		// The local variable shadows the field; a PDV without a local id falls through to
        		// the whole-distribution branch.
        		if(pdv != null && pdv.getId() != null){
        		
        			lancamentosNaoSincronizados = lancamentoDistribuicaoDAO
        					.getAllLancamentoNaoSincronizadoByDistribuicaoAndPdv(distribuicao.getId(), pdv.getId());
        		}
        		else{
        		
	        		lancamentosNaoSincronizados = 
	        				lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizado(distribuicao.getId());
	        		
	        		idsLancamentos = lancamentoDistribuicaoDAO.getAllIdLancamentoDistribuicao(distribuicao.getId());
        		}
        	}
	        
        	mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setProgress(10);
                    
                }
            });
        }

        /**
         * Progress here goes 40 after the id is set and 80 after the reply; there are no per-list
         * steps as in the PDV task.
         */
        protected String doInBackground(String... urls) {
	        
            mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Lançamentos");
                }
            });
            
			String retorno = "";
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsonBuilder.create();
			
			SincronismoLancamentoDistribuicaoTO lancamentoTO = new SincronismoLancamentoDistribuicaoTO();
			
			if(lancamentosNaoSincronizados != null
					&& !lancamentosNaoSincronizados.isEmpty()){
			
			  lancamentoTO.setLancamentosDistribuicao(lancamentosNaoSincronizados);
           
			}
			
            if(idsLancamentos != null
            		&& !idsLancamentos.isEmpty()){
            	
            	 lancamentoTO.setIdsLancamentosGravadosNoApp(idsLancamentos);
            }
            
            // A null flag counts as false, as in the PDV task.
            if(sincronizaTodosLancamentos != null && sincronizaTodosLancamentos){
            	
            	lancamentoTO.setSincronizaTodosLancamentos(Boolean.TRUE);
            }
           
            try{
            
	            // Inside the try, so a null distribuicao becomes a toast and an empty retorno.
	            lancamentoTO.setIdDistribuicao(distribuicao.getIdDistribuicao());
	            
	            mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(40);
	                }
	            });
	            
	            String json = gson.toJson(lancamentoTO);
	            
	            HttpClient client = new DefaultHttpClient();
	            
	            // Posts to /quasavel/lancamento-distribuicao/sincronizar on the same host and port
	            // as the other tasks.
	            HttpPost httpPost = new HttpPost("http://"+usuario.getParametro().getIpServidor()+
	            		":"+usuario.getParametro().getPortaServidor()+"/quasavel/lancamento-distribuicao/sincronizar");
	            StringEntity se = new StringEntity( json,"UTF-8");
	            httpPost.setEntity(se);
	            httpPost.setHeader("Content-type", "application/json");
	            HttpResponse response = client.execute(httpPost);
	            
	            retorno = readResponse(response);
	            
	            mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(80);
	                }
	            });
	            
            }
            catch (final Exception e) {
            	
            	// Reports the failure through the UI thread and returns "", so onPostExecute only
            	// runs its final dialog step.
            	mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                	 Toast.makeText(mContex, "Erro no sincronismo de Lançamentos!\nErro: "
	                	 		+e.getMessage(), Toast.LENGTH_LONG).show();
	                }
	            });
			}
           
            return retorno;
        }

        /**
         * Applies the reply in a fixed order: remap or confirm sent launches, remap file ids,
         * revert rejected launches, then merge launches sent by the server.
         */
        @Override
        protected void onPostExecute(String retorno) {
        	
        	// An invalid or empty reply skips all database work; the dialog and activity flags are
        	// still applied below.
        	if (retorno != null && !retorno.isEmpty() && JsonUtils.isJSONValid(retorno)) {
			
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonBuilder.create();
				
				try {
					
					RetornoSincronismoLancamentoTO lancamentoTO = gson.fromJson(retorno, RetornoSincronismoLancamentoTO.class);
			           
					if(lancamentoTO != null){
						
						// With a non-empty map, each local launch gets its server id and
						// sincronizado TRUE; listIntSuccess is then ignored.
						if(lancamentoTO.getListDeparaIdLancamento() != null 
								&& !lancamentoTO.getListDeparaIdLancamento().isEmpty()){

							//Atualiza ids nos registros depara
							for (Map.Entry<Integer, Long> entry : lancamentoTO.getListDeparaIdLancamento().entrySet()) {

								LancamentoDistribuicao lancamentoTemp = lancamentoDistribuicaoDAO.getById(entry.getKey());

								if(lancamentoTemp != null){

									lancamentoTemp.setIdLancamentoDistribuicao(entry.getValue());
									lancamentoTemp.setSincronizado(Boolean.TRUE);

									lancamentoDistribuicaoDAO.update(lancamentoTemp);

								}

							}
							
						}
						else{
							
							// Fallback when no map is returned: listed local ids are only marked
							// synchronized.
							for (Integer idSuccess : lancamentoTO.getListIntSuccess()) {
								
								if(idSuccess != null){
									
									LancamentoDistribuicao lancamentoTemp = lancamentoDistribuicaoDAO.getById(idSuccess);
									lancamentoTemp.setSincronizado(Boolean.TRUE);
									lancamentoDistribuicaoDAO.update(lancamentoTemp);
								}
							}
						}
						
						//Atualiza ids dos Arquivos registros depara
						if(lancamentoTO.getListDeparaIdArquivo() != null && !lancamentoTO.getListDeparaIdArquivo().isEmpty()){
							
							for (Map.Entry<Integer, Long> entry : lancamentoTO.getListDeparaIdArquivo().entrySet()) {
								
								// Keys are local file row ids; each stored file gets its server
								// id, and missing rows are skipped.
								Arquivo arquivoTemp = arquivoDAO.getById(entry.getKey());
								
								if(arquivoTemp != null){
	                                
	                                arquivoTemp.setIdArquivo(entry.getValue());
	                                
	                                arquivoDAO.update(arquivoTemp);
	                            
	                            }
								
							}
							
						}
						
						//Registros com erro
						for (Integer idError : lancamentoTO.getListIntError()) {
							
							 if(idError != null){
								 
								 LancamentoDistribuicao lancamentoTemp = lancamentoDistribuicaoDAO.getById(idError);
								 
								 // Only rows currently marked synchronized are reset to FALSE and
								 // rewritten.
								 if(lancamentoTemp.getSincronizado()){
									 
									 lancamentoTemp.setSincronizado(Boolean.FALSE);
									 lancamentoDistribuicaoDAO.update(lancamentoTemp);
									 
								 }
								
							 }
						}
						
						// Insere ou atualiza registros oriundos do servidor após sincronizar                                               
                        if(lancamentoTO.getLancamentosDistribuicao() != null
                        		&& !lancamentoTO.getLancamentosDistribuicao().isEmpty()){
                        	
                        	// Each server launch is handled in its own try, so one bad row shows a
                        	// toast and the loop goes on.
                        	for (LancamentoDistribuicao lancamentoDistribuicao : lancamentoTO.getLancamentosDistribuicao()) {
                        		
                        		try {
                        			
                        			// Looks up an existing local copy by server launch id; this
                        			// decides between update and insert below.
                        			List<LancamentoDistribuicao> lancamentoBD = lancamentoDistribuicaoDAO
                        					.getValor("id_lancamento_distribuicao", lancamentoDistribuicao.getIdLancamentoDistribuicao().toString());
                        			
                        			// The launch's PDV must already exist locally by server id. If
                        			// it does not, the launch is skipped with no message, so
                        			// syncing PDVs before launches lets more launches through.
                        			List<PDV> pdv = pdvDAO.getValor("id_pdv", lancamentoDistribuicao.getPdv().getIdPdv().toString());
                        			
                        			if(pdv != null && !pdv.isEmpty()){
	                                	
	                                	  lancamentoDistribuicao.setDistribuicao(distribuicao);
		                                  // Replaces the server PDV object with the local row, so
		                                  // the stored launch refers to the local PDV.
		                                  lancamentoDistribuicao.setPdv(pdv.iterator().next());
			                              lancamentoDistribuicao.setSincronizado(Boolean.TRUE);
			                              
			                              // Foto
				                          if(TipoAcaoEnum.FOTO_DISTRIBUICAO.equals(lancamentoDistribuicao.getTipoAcao())
				                                  && lancamentoDistribuicao.getArquivo() != null){
				                              
				                              // Photo launches get their image decoded from
				                              // base64, or the placeholder, and a new file row
				                              // inserted. This happens before the launch row
				                              // itself is written.
				                              Arquivo arquivoTemp = lancamentoDistribuicao.getArquivo();
				                              
				                              if(arquivoTemp.getBase64Encoded() != null && !arquivoTemp.getBase64Encoded().isEmpty()){
				                                  
				                                  arquivoTemp.setConteudoArquivo(Base64.decodeBase64(arquivoTemp.getBase64Encoded().getBytes()));
				                                  
				                              }
				                              else{
				                                  
				                                  arquivoTemp.setConteudoArquivo(getDrawableWithoutImage());
				                              
				                              }
				                              
				                              arquivoTemp.setArquivoOriginal(Boolean.TRUE);
				                              arquivoDAO.insert(arquivoTemp);
				                              
				                          }
						                   
				                          // An existing row keeps its local id and is overwritten
				                          // with the server data. Example: local id 7 stored with
				                          // server id 120; a reply containing server id 120
				                          // updates row 7.
				                          if(lancamentoBD != null && !lancamentoBD.isEmpty()){
                                		
	                                		LancamentoDistribuicao lancamentoTemp = lancamentoBD.iterator().next();
	                                		
	                                		lancamentoDistribuicao.setId(lancamentoTemp.getId());
	                                		lancamentoDistribuicaoDAO.update(lancamentoDistribuicao);
		                                		
	                                	}
	                                	else{
	                                		
	                                		// The id field is cleared before inserting, so any id
	                                		// value that arrived in the JSON is not written into
	                                		// the local row.
	                                		lancamentoDistribuicao.setId(null);
	                                		lancamentoDistribuicaoDAO.insert(lancamentoDistribuicao);
	                                		
	                                	}
                        			}
								}
    		                  	catch(final Exception e){
    		                  		
    		                  		// Already on the UI thread; runOnUiThread then executes the
    		                  		// toast immediately.
    		                  		mContex.runOnUiThread(new Runnable() {
    				                
    					                @Override
    					                public void run() {
    					                	 Toast.makeText(mContex, "Erro ao inserir Lançamento Pos sincronismo!\nErro: "
    					                	 		+e.getMessage(), Toast.LENGTH_LONG).show();
    					                }
    					            });
    		                  	}   
                            }
                    	}
	                    
						if(lancamentoTO.getErrosConcatenados() != null && !lancamentoTO.getErrosConcatenados().isEmpty()){
							
							mContex.runOnUiThread(new Runnable() {
				                
				                @Override
				                public void run() {
				                	Toast.makeText(mContex, lancamentoTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
				                	
				                }
				            });
						}
					}
				}
				catch (final Exception e) {
					
					mContex.runOnUiThread(new Runnable() {
		                
		                @Override
		                public void run() {
		                	Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
		                	
		                }
		            });
				}
			}
            
            // Every step is wrapped in one try. If one step throws, the later ones are skipped and
            // the stack trace is printed; for example, a failed finish prevents recreate.
            mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                	try{
	                    dialog.setProgress(100);
	                    
	                    getRefreshHomeFragment().booleanValue();
	                    
	                    if(getFinalizaDialog()){
	                    	
	                    	if(dialog != null && dialog.isShowing()){  
	                            dialog.cancel();
	                        }
	                    }
	                    
	                    if(getFinishContext()){
	                    	
	                        mContex.finish();
	                        
	                    }
	                    
	                    // Recreate runs after the dialog has been cancelled, so the rebuilt
	                    // activity does not inherit the open dialog.
	                    if(getContextRecreate()){
	                    	
	                    	mContex.recreate();
	                    }
                    }
                    catch(Exception e){
                    	
                    	e.printStackTrace();
                    }
                }
            });
            
        }

		public Boolean getFinalizaDialog() {
			return finalizaDialog;
		}

		public void setFinalizaDialog(Boolean finalizaDialog) {
			this.finalizaDialog = finalizaDialog;
		}
		
		public Boolean getContextRecreate() {
			return recreateContext;
		}

		public void setContextRecreate(Boolean recreateContext) {
			this.recreateContext = recreateContext;
		}
		
		public Boolean getFinishContext() {
			return finishContext;
		}

		public void setFinishContext(Boolean finishContext) {
			this.finishContext = finishContext;
		}

		public Boolean getRefreshHomeFragment() {
			return refreshHomeFragment;
		}

		public void setRefreshHomeFragment(Boolean refreshHomeFragment) {
			this.refreshHomeFragment = refreshHomeFragment;
		}

		public PDV getPdv() {
			return pdv;
		}

		public void setPdv(PDV pdv) {
			this.pdv = pdv;
		}

		public Boolean getSincronizaTodosLancamentos() {
			return sincronizaTodosLancamentos;
		}

		public void setSincronizaTodosLancamentos(Boolean sincronizaTodosLancamentos) {
			this.sincronizaTodosLancamentos = sincronizaTodosLancamentos;
		}
    }
    
    /**
     * Sends the ids of the seals stored for the distribution, then inserts every seal the server
     * returns. No local check by id is made before inserting.
     */
    private class SelosAsyncTask extends AsyncTask<String, Void, String> {

		List<Long> idsSelos = new ArrayList<Long>(0);
		
		Boolean finalizaDialog = Boolean.FALSE;
		
		Boolean finishContext = Boolean.FALSE;
		
        @Override
        protected void onPreExecute() {
        	
        	// Guarded by the distributor but queried by the local distribution id; without a
        	// distributor the id list stays empty.
        	if(distribuicao != null && distribuicao.getDistribuidor() != null){
        		
        		idsSelos = seloDAO.getAllIdByDistribuicao(distribuicao.getId());
        	}
        	
        	mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setProgress(10);
                    
                }
            });
	        
        }

        /**
         * Progress goes 10, 30 only when ids exist, 50, 80, then 100 in onPostExecute.
         */
        protected String doInBackground(String... urls) {

            String retorno =  "";

            mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Selos");
                }
            });
            
            GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsonBuilder.create();
			
			SincronismoSeloTO seloTO = new SincronismoSeloTO();
			
			if(idsSelos != null
					&& !idsSelos.isEmpty()){
				
				seloTO.setIdsSelosGravadosNoApp(idsSelos);
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(30);
	                    
	                }
	            });
			}
	           
			try{
				
				// Only the server distribution id and the stored ids are sent; no pending local
				// seals exist in this flow.
				seloTO.setIdDistribuicao(distribuicao.getIdDistribuicao());
				String json = gson.toJson(seloTO);
					
				mContex.runOnUiThread(new Runnable() {
		                
		            @Override
		            public void run() {
		                dialog.setProgress(50);
		                    
		            }
		        });
			    
			    HttpClient client = new DefaultHttpClient();
			    
			    // Posts to /quasavel/selo/sincronizar.
			    HttpPost httpPost = new HttpPost("http://"+usuario.getParametro().getIpServidor()+
			    		":"+usuario.getParametro().getPortaServidor()+"/quasavel/selo/sincronizar");
			    StringEntity se = new StringEntity( json,"UTF-8");
			    httpPost.setEntity(se);
			    httpPost.setHeader("Content-type", "application/json");
			    HttpResponse response = client.execute(httpPost);
			    
			    retorno = readResponse(response);
			    
			    mContex.runOnUiThread(new Runnable() {
			            
			        @Override
			        public void run() {
			        	dialog.setProgress(80);
			        }
			    });
			}
			catch (final Exception e) {
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                	Toast.makeText(mContex, "Erro no sincronismo de Selos!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
	                	
	                }
	            });
			}
			
            return retorno;
        }

        @Override
        protected void onPostExecute(String retorno) {

            super.onPostExecute(retorno);
            
            // Same acceptance rule as the other tasks: a non-empty body that JsonUtils accepts as
            // JSON.
            if (retorno != null && !retorno.isEmpty() && JsonUtils.isJSONValid(retorno)) {
			
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonBuilder.create();
				
				try {
				
					RetornoSincronismoSeloTO seloTO = gson.fromJson(retorno, RetornoSincronismoSeloTO.class);
					
					if(seloTO != null){
						
						// Insere registros oriundos do servidor após sincronizar                                               
                        for (Selo selo : seloTO.getSelos()) {
                    		
                    		try {
                    		
                            	// Null entries in the reply list are skipped; every other seal is
                            	// inserted as-is.
                            	if(selo != null){
                            		
                            		seloDAO.insert(selo);
                            	}
		                      
		                  	}
		                  	catch(Exception e){
		                  		
		                  		// Toast is called directly because onPostExecute runs on the UI
		                  		// thread; the loop continues with the next seal.
		                  		Toast.makeText(mContex, "Erro ao inserir Selo Id: "+selo.getIdSelo()+"!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
		                  	}   
                        }
	                    
						if(seloTO.getErrosConcatenados() != null && !seloTO.getErrosConcatenados().isEmpty()){
							
							mContex.runOnUiThread(new Runnable() {
				                
				                @Override
				                public void run() {
				                	Toast.makeText(mContex, seloTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
				                	
				                }
				            });
						}
					}
				}
				catch (final Exception e) {
					
					mContex.runOnUiThread(new Runnable() {
		                
		                @Override
		                public void run() {
		                	Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
		                	
		                }
		            });
				}
            
			}
	            mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(100);
	                    
	                    if(getFinalizaDialog()){
	                    	
	                    	if(dialog != null && dialog.isShowing()){  
	                            dialog.cancel();
	                        }
	                    }
	                    
	                    if(getFinishContext()){
	                    	
	                        mContex.finish();
	                        
	                    }
	                }
	            });
            
        }

		public Boolean getFinalizaDialog() {
			return finalizaDialog;
		}

		public void setFinalizaDialog(Boolean finalizaDialog) {
			this.finalizaDialog = finalizaDialog;
		}

		public Boolean getFinishContext() {
			return finishContext;
		}

		public void setFinishContext(Boolean finishContext) {
			this.finishContext = finishContext;
		}
    }  
    
    /**
     * Mirrors the seal task for certificates: stored ids go up, and the certificates returned are
     * inserted locally.
     */
    private class CertificadosAsyncTask extends AsyncTask<String, Void, String> {

		List<Long> idsCertificados = new ArrayList<Long>(0);
		
		Boolean finalizaDialog = Boolean.FALSE;
		
		Boolean finishContext = Boolean.FALSE;
		
        @Override
        protected void onPreExecute() {
        	
        	if(distribuicao != null && distribuicao.getDistribuidor() != null){
        		
        		// Queried by local distribution id; the distributor check only gates the query.
        		idsCertificados = certificadoDAO.getAllIdByDistribuicao(distribuicao.getId());
        	}
        	
        	mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setProgress(10);
                    
                }
            });
	        
        }

        protected String doInBackground(String... urls) {

            String retorno = "";

            mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Certificados");
                }
            });
            
            GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsonBuilder.create();
			
			SincronismoCertificadoTO certificadoTO = new SincronismoCertificadoTO();
			
			if(idsCertificados != null
					&& !idsCertificados.isEmpty()){
				
				certificadoTO.setIdsCertificadosGravadosNoApp(idsCertificados);
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(30);
	                    
	                }
	            });
			}
        
			try{
					
				certificadoTO.setIdDistribuicao(distribuicao.getIdDistribuicao());
				String json = gson.toJson(certificadoTO);
					
				mContex.runOnUiThread(new Runnable() {
	                
		            @Override
		            public void run() {
		                dialog.setProgress(50);
		                    
		            }
		        });
			    
			    HttpClient client = new DefaultHttpClient();
			    
			    // Posts to /quasavel/certificado/sincronizar.
			    HttpPost httpPost = new HttpPost("http://"+usuario.getParametro().getIpServidor()+
			    		":"+usuario.getParametro().getPortaServidor()+"/quasavel/certificado/sincronizar");
			    StringEntity se = new StringEntity( json,"UTF-8");
			    httpPost.setEntity(se);
			    httpPost.setHeader("Content-type", "application/json");
			    HttpResponse response = client.execute(httpPost);
			    
			    retorno = readResponse(response);
			    
			    mContex.runOnUiThread(new Runnable() {
			            
			        @Override
			        public void run() {
			        	dialog.setProgress(80);
			        }
			    });
			}
			catch (final Exception e) {
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                	Toast.makeText(mContex, "Erro no sincronismo de Certificados!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
	                	
	                }
	            });
			}
           
            return retorno;
        }

        @Override
        protected void onPostExecute(String retorno) {

            super.onPostExecute(retorno);
            
            if (retorno != null && !retorno.isEmpty() && JsonUtils.isJSONValid(retorno)) {
			
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonBuilder.create();
				
				try {
				
					RetornoSincronismoCertificadoTO certificadoTO = gson.fromJson(retorno, RetornoSincronismoCertificadoTO.class);
					
					if(certificadoTO != null){
						
						// Insere registros oriundos do servidor após sincronizar                                               
                        for (Certificado certificado : certificadoTO.getCertificados()) {
                    		
                    		try {
                    		
                            	if(certificado != null){
                            		
                            		// No existence check; each non-null certificate from the reply
                            		// is inserted, and a failure only shows a toast.
                            		certificadoDAO.insert(certificado);
                            	}
		                      
		                  	}
		                  	catch(Exception e){
		                  		
		                  		Toast.makeText(mContex, "Erro ao inserir Certificado Id: "+certificado.getIdCertificado()+"!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
		                  	}   
                        }
	                    
						if(certificadoTO.getErrosConcatenados() != null && !certificadoTO.getErrosConcatenados().isEmpty()){
							
							mContex.runOnUiThread(new Runnable() {
				                
				                @Override
				                public void run() {
				                	Toast.makeText(mContex, certificadoTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
				                	
				                }
				            });
						}
					}
				}
				catch (final Exception e) {
					
					mContex.runOnUiThread(new Runnable() {
		                
		                @Override
		                public void run() {
		                	Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
		                	
		                }
		            });
				}
            
			}
	            mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(100);
	                    
	                    if(getFinalizaDialog()){
	                    	
	                    	if(dialog != null && dialog.isShowing()){  
	                            dialog.cancel();
	                        }
	                    }
	                    
	                    if(getFinishContext()){
	                    	
	                        mContex.finish();
	                        
	                    }
	                }
	            });
            
        }

		public Boolean getFinalizaDialog() {
			return finalizaDialog;
		}

		public void setFinalizaDialog(Boolean finalizaDialog) {
			this.finalizaDialog = finalizaDialog;
		}

		public Boolean getFinishContext() {
			return finishContext;
		}

		public void setFinishContext(Boolean finishContext) {
			this.finishContext = finishContext;
		}
    } 
   
    /**
     * Sends every stored goal id together with the distributor and draw ids, then inserts each
     * goal returned.
     */
    private class MetasAsyncTask extends AsyncTask<String, Void, String> {

		List<Long> idsMetas = new ArrayList<Long>(0);
		
		Boolean finalizaDialog = Boolean.FALSE;
		
		Boolean finishContext = Boolean.FALSE;
		
        @Override
        protected void onPreExecute() {
        	
        	// Takes all goal ids with no distribution filter and no null guard on distribuicao,
        	// unlike the other tasks.
        	idsMetas = metaDAO.getAllMetaIds();
        	
        	mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setProgress(10);
                    
                }
            });
	        
        }

        protected String doInBackground(String... urls) {

            String retorno =  "";

            mContex.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Metas");
                }
            });

            GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsonBuilder.create();
			
			SincronismoMetaTO sincronismoMetaTO = new SincronismoMetaTO();
			
			if(idsMetas != null && !idsMetas.isEmpty()){
				
				sincronismoMetaTO.setIdsMetasGravadosNoApp(idsMetas);
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(30);
	                    
	                }
	            });
			}
			
			try{
			
				// Uses the distributor's server id, not the distribution id; a null distributor
				// throws here and becomes a toast.
				sincronismoMetaTO.setIdDistribuidor(distribuicao.getDistribuidor().getIdDistribuidor());
				
				// The draw (sorteio) id is also required; a null sorteio ends the request step
				// through the catch.
				sincronismoMetaTO.setIdSorteio(distribuicao.getSorteio().getIdSorteio());
				
				String json = gson.toJson(sincronismoMetaTO);
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(50);
	                    
	                }
	            });
	            
	            HttpClient client = new DefaultHttpClient();
	            
	            // Posts to /quasavel/sincronismo/sincronizar, a path shared by no other task here.
	            HttpPost httpPost = new HttpPost("http://"+usuario.getParametro().getIpServidor()+
	            		":"+usuario.getParametro().getPortaServidor()+"/quasavel/sincronismo/sincronizar");
	            StringEntity se = new StringEntity( json,"UTF-8");
	            httpPost.setEntity(se);
	            httpPost.setHeader("Content-type", "application/json");
	            HttpResponse response = client.execute(httpPost);
	            
	            retorno = readResponse(response);
	            
	            mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(80);
	                    
	                }
	            });
			}
			catch (final Exception e) {
				
				mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                	Toast.makeText(mContex, "Erro no sincronismo de Metas!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
	                	
	                }
	            });
			}
           
            return retorno;
        }

        @Override
        protected void onPostExecute(String retorno) {

            super.onPostExecute(retorno);
            
            if (retorno != null && !retorno.isEmpty() && JsonUtils.isJSONValid(retorno)) {
			
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonBuilder.create();
				
				try {
				
					RetornoSincronismoMetaTO metaTO = gson.fromJson(retorno, RetornoSincronismoMetaTO.class);
					
					if(metaTO != null){
						
						// Insere registros oriundos do servidor após sincronizar                                               
                        for (Meta meta : metaTO.getMetas()) {
                    		
                    		try {
                    		
                            	if(meta != null){
                            		
                            		// Each non-null goal is inserted; a failing insert shows a
                            		// toast and the loop continues.
                            		metaDAO.insert(meta);
                            	}
		                      
		                  	}
		                  	catch(Exception e){
		                  		
		                  		Toast.makeText(mContex, "Erro ao inserir Certificado Id: "+meta.getIdMeta()+"!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
		                  	}   
                        }
	                    
						if(metaTO.getErrosConcatenados() != null && !metaTO.getErrosConcatenados().isEmpty()){
							
							mContex.runOnUiThread(new Runnable() {
				                
				                @Override
				                public void run() {
				                	Toast.makeText(mContex, metaTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
				                	
				                }
				            });
						}
					}
				}
				catch (final Exception e) {
					
					mContex.runOnUiThread(new Runnable() {
		                
		                @Override
		                public void run() {
		                	Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
		                	
		                }
		            });
				}
            
			}
	            mContex.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    dialog.setProgress(100);
	                    
	                    if(getFinalizaDialog()){
	                    	
	                    	if(dialog != null && dialog.isShowing()){  
	                            dialog.cancel();
	                        }
	                    }
	                    
	                    if(getFinishContext()){
	                    	
	                        mContex.finish();
	                        
	                    }
	                }
	            });
            
        }

		public Boolean getFinalizaDialog() {
			return finalizaDialog;
		}

		public void setFinalizaDialog(Boolean finalizaDialog) {
			this.finalizaDialog = finalizaDialog;
		}

		public Boolean getFinishContext() {
			return finishContext;
		}

		public void setFinishContext(Boolean finishContext) {
			this.finishContext = finishContext;
		}
    	
   }
    
    /**
     * Builds the placeholder image bytes stored when a server file has no base64 content; returns
     * null if anything fails.
     */
    public byte[] getDrawableWithoutImage(){
        
        byte[] data = null;
        
        try {
            
            // Loads the bundled no_photo resource through the activity's resources on every call;
            // nothing is cached.
            Drawable d = mContex.getResources().getDrawable(R.drawable.no_photo);
            if(d != null){
                
                // Assumes a bitmap resource; any other Drawable type throws ClassCastException,
                // which the empty catch turns into a null result.
                Bitmap b = ((BitmapDrawable)d).getBitmap();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output bytes.
                b.compress(Bitmap.CompressFormat.PNG, 100, bos);
                data = bos.toByteArray();
            }
        } catch (Exception e) {
            
        }
        
        // null here means no drawable or a failed conversion; callers store it as the file content
        // without checking.
        return data;
    }
}
