/*
 * Runs a background service that, every two minutes, pushes the active distribution's unsynced
 * LancamentoDistribuicao entries to a server and merges the server's reply into the local
 * database. A Timer fires SincronismoTimerTask. That task posts onto mHandler's thread, reloads
 * the user and active distribution into shared fields, checks the network and the server, and
 * starts LancamentosAsyncTask only when unsynced entries exist. The async task reads entries and
 * ids in onPreExecute, builds and posts JSON in doInBackground, and in onPostExecute maps local
 * ids to server ids, sets sync flags, stores returned entries and photos, and shows server errors
 * as toasts.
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
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.model.to.RetornoSincronismoLancamentoTO;
import com.quasavel.quasavel.model.to.SincronismoLancamentoDistribuicaoTO;
import com.quasavel.quasavel.util.BitmapUtils;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;
import com.quasavel.quasavel.util.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class LancamentoDistribuicaoSyncService extends Service {
	private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
	private ArquivoDAO arquivoDAO;
	/**
	 * Active distribution, reloaded on each timer tick and read later by LancamentosAsyncTask,
	 * which sees whatever the latest tick stored; usuario below is shared the same way.
	 */
	private Distribuicao distribuicao;
	private Session session;
	private DetectaConexao conexao;
	private UsuarioDAO usuarioDAO;
	private Usuario usuario;
	private PdvDAO pdvDAO;
	private DistribuicaoDAO distribuicaoDAO;
	// Cria o handler para que seja possivel atualizar a tela depois de um certo intervalo de tempo
	private Handler mHandler = new Handler(); 
	private Timer mTimer = null;
	// Define o intervalo de 2 minutos
	public static final long NOTIFY_INTERVAL = 2 * 60 * 1000;
	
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
		
		pdvDAO = new PdvDAO(getApplicationContext());
		arquivoDAO = new ArquivoDAO(getApplicationContext());
		lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getApplicationContext());
		session = new Session(getApplicationContext());
		conexao = new DetectaConexao(getApplicationContext());
		usuarioDAO = new UsuarioDAO(getApplicationContext());
		distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
		// A zero delay makes the first check run at once, then every NOTIFY_INTERVAL milliseconds
		// at a fixed rate; this is why every DAO and helper is built above before scheduling.
		mTimer.scheduleAtFixedRate(new SincronismoTimerTask(), 0, NOTIFY_INTERVAL);
	}
	
	/**
	 * run executes on the Timer's own thread and only posts the work to mHandler, so the AsyncTask
	 * is started on the thread that created the handler.
	 */
	class SincronismoTimerTask extends TimerTask {
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						// User and distribution are reloaded on every tick, so a changed login or
						// active distribution is picked up; any exception here silently skips this
						// tick.
						usuario = usuarioDAO.getById(session.getIdUsuario());
						distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
						
						// A network plus a server answer within 2000 ms at the stored IP are both
						// needed before pending entries are counted.
						if (conexao.existeConexao()
							&& conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)) {
							Integer qtdLancamentosNaoSincronizados = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoCount(distribuicao.getId());
							
							// A null or zero count means no request at all; for example, a count
							// of 3 starts one task.
							if (qtdLancamentosNaoSincronizados != null && qtdLancamentosNaoSincronizados > 0) {
								new LancamentosAsyncTask().execute();
							}
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}
	
	/**
	 * Carries the pending entries and all local entry ids from onPreExecute to doInBackground
	 * through its fields.
	 */
	private class LancamentosAsyncTask extends AsyncTask<String, Void, String> {
		private List<LancamentoDistribuicao> lancamentosNaoSincronizados = new ArrayList<LancamentoDistribuicao>(0);
		private List<Long> idsLancamentos = new ArrayList<Long>(0);
		/**
		 * Only assigned here, so the task never asks for a full resync.
		 */
		private Boolean sincronizaTodosLancamentos = false;
		
		@Override
		protected void onPreExecute() {
			// Without a loaded distribution that has an id, both lists stay empty and the request
			// carries neither entries nor ids.
			if (distribuicao != null && distribuicao.getId() != null) {
				lancamentosNaoSincronizados = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizado(distribuicao.getId());
				// Ids of all entries stored locally for this distribution, sent as the ids already
				// recorded in the app.
				idsLancamentos = lancamentoDistribuicaoDAO.getAllIdLancamentoDistribuicao(distribuicao.getId());
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Outgoing dates go through DateJsonConverter, while the reply is parsed with a fixed
			// date pattern instead.
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(Date.class, new DateJsonConverter());
			Gson gson = gsonb.create();
			
			SincronismoLancamentoDistribuicaoTO sincro = new SincronismoLancamentoDistribuicaoTO();

			if (lancamentosNaoSincronizados != null && !lancamentosNaoSincronizados.isEmpty()) {
				for (LancamentoDistribuicao lancamentoDistribuicao : lancamentosNaoSincronizados) {
					PDV pdv = lancamentoDistribuicao.getPdv();
					
					// Remove o BLOB do Arquivo que está associado ao PDV do Lancamento
					if (pdv != null && pdv.getArquivo() != null && pdv.getArquivo().getConteudoArquivo() != null) {
						pdv.getArquivo().setConteudoArquivo(null);
					}
				}

				// Each list is set only when non-empty; otherwise the transfer object keeps its
				// own default.
				sincro.setLancamentosDistribuicao(lancamentosNaoSincronizados);
			}

			if (idsLancamentos != null && !idsLancamentos.isEmpty()) {
				sincro.setIdsLancamentosGravadosNoApp(idsLancamentos);
			}

			if (sincronizaTodosLancamentos != null && sincronizaTodosLancamentos) {
				sincro.setSincronizaTodosLancamentos(true);
			}
			// Sends getIdDistribuicao, whereas the local queries above use getId.
			sincro.setIdDistribuicao(distribuicao.getIdDistribuicao());
			
			String jSon = "", finalUrl = "";
			
			try {
				jSon = gson.toJson(sincro);
				
				HttpClient httpClient = new DefaultHttpClient();
				
				finalUrl = "http://" + usuario.getParametro().getIpServidor() + ":" +
							usuario.getParametro().getPortaServidor() + "/quasavel/lancamento-distribuicao/sincronizar";
				
				HttpPost post = new HttpPost(finalUrl);
				StringEntity entity = new StringEntity(jSon, "UTF-8");
				
				post.setEntity(entity);
				post.setHeader("Content-type", "application/json");
				
				jSon = HttpUtils.readResponse(httpClient.execute(post));
			} catch (Exception e) {
				e.printStackTrace();
				jSon = "";
			}
			
			return jSon;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; empty or invalid JSON skips all processing.
			if (result != null && !result.isEmpty() && JsonUtils.isJSONValid(result)) {
				GsonBuilder gsonb = new GsonBuilder();
				gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonb.create();

				try {
					RetornoSincronismoLancamentoTO retorno = gson.fromJson(result, RetornoSincronismoLancamentoTO.class);

					if (retorno != null) {
						// When the server returns a map from local id to server id, each listed
						// local entry gets its server id and is marked synced; for example, {7:
						// 1503} gives local row 7 the server id 1503. Only without that map is the
						// plain success list used.
						if (retorno.getListDeparaIdLancamento() != null && !retorno.getListDeparaIdLancamento().isEmpty()) {
							for (Map.Entry<Integer, Long> item : retorno.getListDeparaIdLancamento().entrySet()) {
								LancamentoDistribuicao lancamentoExistente = lancamentoDistribuicaoDAO.getById(item.getKey());

								if (lancamentoExistente != null) {
									lancamentoExistente.setIdLancamentoDistribuicao(item.getValue());
									lancamentoExistente.setSincronizado(true);

									lancamentoDistribuicaoDAO.update(lancamentoExistente);
								}
							}
						} else {
							for (Integer idSucedLanca : retorno.getListIntSuccess()) {
								if (idSucedLanca != null) {
									LancamentoDistribuicao lancamentoExistente = lancamentoDistribuicaoDAO.getById(idSucedLanca);
									lancamentoExistente.setSincronizado(true);

									lancamentoDistribuicaoDAO.update(lancamentoExistente);
								}
							}
						}

						// Same remapping for files: each key is a local Arquivo id and its value
						// becomes that row's server id.
						if (retorno.getListDeparaIdArquivo() != null && !retorno.getListDeparaIdArquivo().isEmpty()) {
							for (Map.Entry<Integer, Long> item : retorno.getListDeparaIdArquivo().entrySet()) {
								Arquivo arquivoExistente = arquivoDAO.getById(item.getKey());

								if (arquivoExistente != null) {
									arquivoExistente.setIdArquivo(item.getValue());

									arquivoDAO.update(arquivoExistente);
								}
							}
						}

						// Entries the server rejected are set back to unsynced, written only when
						// currently flagged synced, so they are counted and sent again on a later
						// tick.
						for (Integer idErroLanca : retorno.getListIntError()) {
							if (idErroLanca != null) {
								LancamentoDistribuicao lancamentoExistente = lancamentoDistribuicaoDAO.getById(idErroLanca);

								if (lancamentoExistente.getSincronizado()) {
									lancamentoExistente.setSincronizado(false);

									lancamentoDistribuicaoDAO.update(lancamentoExistente);
								}
							}
						}

						// Entries sent back by the server are stored only when their PDV already
						// exists locally; the others are skipped without notice.
						if (retorno.getLancamentosDistribuicao() != null && !retorno.getLancamentosDistribuicao().isEmpty()) {
							for (LancamentoDistribuicao item : retorno.getLancamentosDistribuicao()) {
								try {
									// Verifica se o lancamento de distribuicao já existe
									List lancamentoExistente = lancamentoDistribuicaoDAO.getValor("id_lancamento_distribuicao", item.getIdLancamentoDistribuicao().toString());
									List pdvExistente = pdvDAO.getValor("id_pdv", item.getPdv().getIdPdv().toString());
									
									if (pdvExistente != null && !pdvExistente.isEmpty()) {
										item.setDistribuicao(distribuicao);
										item.setPdv((PDV) pdvExistente.iterator().next());
										item.setSincronizado(true);
										
										// For photo actions, a base64 image is decoded to bytes; a
										// missing encoding falls back to the bytes from
										// BitmapUtils.getDrawableWithoutImage.
										if (TipoAcaoEnum.FOTO_DISTRIBUICAO.equals(item.getTipoAcao())
											&& item.getArquivo() != null) {
											Arquivo arquivo = item.getArquivo();
											
											// Decodifica a imagem
											if (arquivo.getBase64Encoded() != null
												&& !arquivo.getBase64Encoded().isEmpty()) {
												byte[] decodedBytes = Base64.decodeBase64(arquivo.getBase64Encoded().getBytes());
												arquivo.setConteudoArquivo(decodedBytes);
											} else {
												arquivo.setConteudoArquivo(BitmapUtils.getDrawableWithoutImage(getApplicationContext()));
											}
											
											arquivo.setArquivoOriginal(true);
											arquivoDAO.insert(arquivo);
										}

										// An existing row lends its local id so update overwrites
										// it; otherwise the id is cleared so insert creates a new
										// row.
										if (lancamentoExistente != null && !lancamentoExistente.isEmpty()) {
											item.setId(((LancamentoDistribuicao) lancamentoExistente.iterator().next()).getId());
											lancamentoDistribuicaoDAO.update(item);
										} else {
											item.setId(null);
											lancamentoDistribuicaoDAO.insert(item);
										}
									}
								} catch (Exception e) {
									// A failure on one returned entry shows a toast and the loop
									// moves on to the next.
									Toast.makeText(getApplicationContext(), 
										"Erro ao inserir Lançamento Pos sincronismo!\n" +
										"Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}

						}

						if (retorno.getErrosConcatenados() != null && !retorno.getErrosConcatenados().isEmpty()) {
							// Server-side error text reaches the user as one long toast.
							Toast.makeText(getApplicationContext(), retorno.getErrosConcatenados(), Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					// Any parse or database error stops the rest of this reply's processing;
					// changes already written stay in place.
					Toast.makeText(getApplicationContext(), 
							"Erro ao sincronizar dados locais!\n" +
								"Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
