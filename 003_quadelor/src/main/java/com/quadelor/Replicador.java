/*
 * Copies rows from one connection to another: a source query fills an in-memory list, an optional
 * Updater sees the column metadata and may change the rows, and the destination query runs over
 * the list after any <<IDS>> token is replaced by the rows' id list. If the destination write
 * succeeds, an optional callback query runs back on the source connection with the same rows. Each
 * replica call rebuilds the list, and messages go through the object returned by
 * Execucao.getExecucao().
 */
package com.quadelor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Replicador {

	protected Conexao sysConexaoOrigem;
	protected String queryOrigem;
	protected Object[] parametrosOrigem;

	private Updater updater;

	protected Conexao sysConexaoDestino;
	protected String queryDestino;
	protected Object[] parametrosDestino;
	/**
	 * Column map passed to the destination write; replica binary-searches it for the id column, so
	 * that position is only defined when the map is sorted ascending.
	 */
	protected int[] mapDestino;

	protected String queryCallback;
	protected Object[] parametrosCallback;
	protected int[] mapCallback = new int[] { 0, 1 };

	private LogEventListener logEventListener = null;

	/**
	 * Rows read by the last replica call; null until the first call, and getRegistros returns this
	 * same list.
	 */
	private ArrayList<Object[]> registros;

	public Replicador(Conexao sysConexaoOrigem, String queryOrigem, Conexao sysConexaoDestino, String queryDestino,
			LogEventListener logEventListener) {
		this(sysConexaoOrigem, queryOrigem, null, sysConexaoDestino, queryDestino, null, logEventListener);
	}

	public Replicador(Conexao sysConexaoOrigem, String queryOrigem, Object[] parametrosOrigem, Conexao sysConexaoDestino, String queryDestino,
			Object[] parametrosDestino, LogEventListener logEventListener) {
		this(sysConexaoOrigem, queryOrigem, parametrosOrigem, sysConexaoDestino, queryDestino, parametrosDestino, null, null, null, null,
				logEventListener);
	}

	public Replicador(Conexao sysConexaoOrigem, String queryOrigem, Object[] parametrosOrigem, Conexao sysConexaoDestino, String queryDestino,
			Object[] parametrosDestino, int[] mapDestino, String queryCallback, Object[] parametrosCallBack, int[] mapCallback,
			LogEventListener logEventListener) {

		this.sysConexaoOrigem = sysConexaoOrigem;
		this.queryOrigem = queryOrigem;
		this.parametrosOrigem = parametrosOrigem;

		this.sysConexaoDestino = sysConexaoDestino;
		this.queryDestino = queryDestino;
		this.parametrosDestino = parametrosDestino;
		this.mapDestino = mapDestino;

		this.queryCallback = queryCallback;
		Replicador.this.parametrosCallback = parametrosCallBack;
		Replicador.this.mapCallback = mapCallback;

		// The listener is handed to the object from Execucao.getExecucao(), not kept on this
		// instance.
		Execucao.getExecucao().setLogEventListener(logEventListener);
	}

	public void setUpdater(Updater updater) {
		this.updater = updater;
	}

	public boolean replica() {
		return replica(false);
	}

	public boolean replica(boolean debug) {
		String titulo = "Replicação - Leitura";
		registros = new ArrayList<Object[]>();

		Conexao.RegistroArrayReader registroArrayReader = new Conexao.RegistroArrayReader() {

			@Override
			public void setMetaDatas(DbColMetaData[] metaDatas) {
				// Forwarded during the read, so the Updater has the metadata before update runs on
				// the full list.
				if (Replicador.this.updater != null)
					Replicador.this.updater.setMetaDatas(metaDatas);
			}

			@Override
			public void read(Object[] registro) {
				registros.add(registro);
			}
		};

		// A failed read returns false before anything is written or the callback runs.
		if (!sysConexaoOrigem.readRegistrosToArrayListOfArray(queryOrigem, parametrosOrigem, registroArrayReader))
			return false;

		final int size = registros.size();
		if (debug && size > 0)
			sendMensagem(LogEvent.TIPO_INFORMACAO, titulo, "Foram obtidos " + size + " registros da conexão de origem.");

		if (debug && size == 0)
			sendMensagem(LogEvent.TIPO_INFORMACAO, titulo, "Não existem registros para serem sincronizados na conexão de origem.");

		// No rows counts as success, and neither the destination query nor the callback runs.
		if (size == 0)
			return true;

		// The Updater gets the same list that is written next, so rows it changes, adds or removes
		// are what reach the destination.
		if (updater != null)
			updater.update(registros);

		boolean result = false;

		titulo = "Replicação - Escrita";
		int indexDeIds = 0;
		// posição da coluna de ids dentro do mapa de destino
		int indexDeIdsOnMap = mapDestino == null ? indexDeIds : Arrays.binarySearch(mapDestino, indexDeIds);

		// Column 0 is the id column for both writes. Example: with mapDestino {0, 2, 5} the search
		// finds 0 at position 0, and that position is used to read each row's id for the <<IDS>>
		// token.
		String queryDestinoComIds = replacePatternIDS(queryDestino, registros, indexDeIdsOnMap);
		result = sysConexaoDestino.writeArrayListOfArrayToQuery(queryDestinoComIds, parametrosDestino, registros, indexDeIds, mapDestino, debug);

		if (debug && result)
			sendMensagem(LogEvent.TIPO_INFORMACAO, titulo, "A replicação foi completada sem erros!");

		if (debug && !result)
			sendMensagem(LogEvent.TIPO_INFORMACAO, titulo, "Ocorreram erros durante a replicação!");

		// The callback runs only after a successful destination write.
		if (!result)
			return result;

		// The callback writes to the source connection, not the destination, and uses mapCallback
		// to pick columns; with no callback query the destination result is returned.
		final String titulo_callback = "Replicação - CallBack";
		// se eu possuo algum callback
		if (queryCallback == null || queryCallback.isEmpty())
			return result;

		// prepara o callback.
		result = sysConexaoOrigem.writeArrayListOfArrayToQuery(queryCallback, parametrosCallback, registros, indexDeIds, mapCallback, debug);

		if (debug && result)
			sendMensagem(LogEvent.TIPO_INFORMACAO, titulo_callback, "O Callback foi completado sem erros!");

		if (debug && !result)
			sendMensagem(LogEvent.TIPO_INFORMACAO, titulo_callback, "Ocorreram erros durante o callback!");

		return result;
	}

	public ArrayList<Object[]> getRegistros() {
		return registros;
	}

	public String getStrIds(ArrayList<Object[]> registros, int priKeyIndex) {
		TreeSet<Integer> origemIds = new TreeSet<Integer>();
		for (Object[] registroAlterado : registros) {
			// The id column must hold Integer values, or this cast throws; null ids are skipped.
			// Example: ids 5, 3, 5 and null collect into the sorted set {3, 5}.
			Integer priKey = (Integer) registroAlterado[priKeyIndex];
			if (priKey == null)
				continue;
			origemIds.add(priKey);
		}
		return Conversion.toListaSql(origemIds);
	}

	public String replacePatternIDS(String queryDestino, ArrayList<Object[]> registros, int priKeyIndex) {
		Pattern patternIds = Pattern.compile("<<IDS>>", Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
		Matcher matcherQueryDestino = patternIds.matcher(queryDestino);
		if (matcherQueryDestino.find()) {
			String strOrigemIds = getStrIds(registros, priKeyIndex);
			// The token matches literally and in any case, so <<ids>> is replaced too;
			// quoteReplacement keeps any $ or \ in the id list from being read as group
			// references.
			queryDestino = matcherQueryDestino.replaceAll(Matcher.quoteReplacement(strOrigemIds));
		}
		return queryDestino;
	}

	public void sendMensagem(int tipoMensagem, String titulo, String mensagem) {
		Execucao.getExecucao().sendMensagem(this, tipoMensagem, titulo, mensagem);
	}

	/**
	 * Called around the read: metadata first, then the whole row list once, before the write.
	 */
	public static interface Updater {

		void setMetaDatas(DbColMetaData[] metaDatas);

		void update(ArrayList<Object[]> registros);
	}
}
