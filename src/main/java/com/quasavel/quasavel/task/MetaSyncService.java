/*
 * Runs a background service that, every 70 seconds, asks the server for Meta records of the active
 * distribution's distributor and sorteio and stores what comes back. A Timer fires
 * SincronismoTimerTask. That task posts to mHandler's thread, reloads the user and active
 * distribution into shared fields, and starts MetasAsyncTask whenever the network and server are
 * reachable. The async task collects local Meta ids in onPreExecute, posts them as JSON with the
 * distributor and sorteio ids, and inserts each returned Meta in onPostExecute.
 */
package com.quasavel.quasavel.task;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Meta;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.to.RetornoSincronismoMetaTO;
import com.quasavel.quasavel.model.to.SincronismoMetaTO;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;
import com.quasavel.quasavel.util.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MetaSyncService extends Service {
	/**
	 * Shared with MetasAsyncTask, which reads the distribution and user stored by the latest tick.
	 */
	private Distribuicao distribuicao;
	private MetaDAO metaDAO;
	private Usuario usuario;
	private UsuarioDAO usuarioDAO;
	private DistribuicaoDAO distribuicaoDAO;
	private Session session;
	private DetectaConexao conexao;
	// Cria o handler para que seja possivel atualizar a tela depois de um certo intervalo de tempo
	private Handler mHandler = new Handler(); 
	private Timer mTimer = null;
	// Define o intervalo de 70 segundos
	public static final long NOTIFY_INTERVAL = 70000;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer's thread would go on syncing after the service is gone.
		mTimer.cancel();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		if (mTimer != null) {
			mTimer.cancel();
		} else {
			mTimer = new Timer();
		}

		metaDAO = new MetaDAO(getApplicationContext());
		session = new Session(getApplicationContext());
		conexao = new DetectaConexao(getApplicationContext());
		usuarioDAO = new UsuarioDAO(getApplicationContext());
		distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
		// A zero delay runs the first check immediately, then at a fixed rate of NOTIFY_INTERVAL
		// milliseconds; the DAOs above must exist before this.
		mTimer.scheduleAtFixedRate(new SincronismoTimerTask(), 0, NOTIFY_INTERVAL);
	}
	
	/**
	 * The Timer thread only posts work to mHandler, so the AsyncTask is started on the handler's
	 * thread.
	 */
	class SincronismoTimerTask extends TimerTask {
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						usuario = usuarioDAO.getById(session.getIdUsuario());
						distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
						
						// No pending count is checked here: every tick that reaches the server
						// within the 2000 ms probe sends a request.
						if (conexao.existeConexao()
							&& conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)) {
							// Carrega Metas
							new MetasAsyncTask().execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private class MetasAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Filled on the main thread in onPreExecute and read in doInBackground.
		 */
		List<Long> idsMetas = new ArrayList<Long>(0);

		@Override
		protected void onPreExecute() {
			idsMetas = metaDAO.getAllMetaIds();
		}
		
		@Override
		protected String doInBackground(String... params) {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsonb.create();
			
			SincronismoMetaTO sincro = new SincronismoMetaTO();

			// Ids are set only when some Meta rows exist locally; with an empty store none are
			// sent.
			if (idsMetas != null && !idsMetas.isEmpty()) {
				sincro.setIdsMetasGravadosNoApp(idsMetas);
			}

			// Distributor and sorteio ids come from the distribution loaded by the latest tick.
			sincro.setIdDistribuidor(distribuicao.getDistribuidor().getIdDistribuidor());
			sincro.setIdSorteio(distribuicao.getSorteio().getIdSorteio());
			
			String jSon = "";
			
			try {
				jSon = gson.toJson(sincro);
				
				HttpClient httpClient = new DefaultHttpClient();
				String finalUrl = "http://" + usuario.getParametro().getIpServidor() + ":" +
										usuario.getParametro().getPortaServidor() + "/quasavel/meta/sincronizar";
				
				HttpPost post = new HttpPost(finalUrl);
				StringEntity entity = new StringEntity(jSon, "UTF-8");
				
				post.setEntity(entity);
				post.setHeader("Content-type", "application/json");
				
				jSon = HttpUtils.readResponse(httpClient.execute(post));
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure yields an empty string, which onPostExecute skips.
				jSon = "";
			}
			
			return jSon;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the main thread; an empty or invalid JSON reply leaves local data untouched.
			if (result != null && !result.isEmpty() && JsonUtils.isJSONValid(result)) {
				GsonBuilder gsonb = new GsonBuilder();
				gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonb.create();

				try {
					RetornoSincronismoMetaTO retorno = gson.fromJson(result, RetornoSincronismoMetaTO.class);
					
					if (retorno != null) {
						// Every non-null returned Meta is inserted, never updated; a failing
						// insert shows a toast naming that item's id, and the loop continues with
						// the next.
						for (Meta item : retorno.getMetas()) {
							try {
								if (item != null) {
									metaDAO.insert(item);
								}
							} catch (Exception e) {
								e.printStackTrace();
								
								Toast.makeText(getApplicationContext(), 
										"Erro ao inserir Meta Id: " + item.getIdMeta() + "!\n" +
										"Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
						
						// Server-side error text reaches the user as one long toast.
						if (retorno.getErrosConcatenados() != null && !retorno.getErrosConcatenados().isEmpty()) {
							Toast.makeText(getApplicationContext(), retorno.getErrosConcatenados(), Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					// A parse error ends processing of this reply with a generic toast; inserts
					// already done stay.
					e.printStackTrace();
					
					Toast.makeText(getApplicationContext(), 
							"Erro ao sincronizar dados locais!\n" +
								"Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
