/*
 * Owns the app's local SQLite database through OrmLite and keeps one fixed set of eighteen entity
 * tables in step across three operations. Android calls onCreate on first open and onUpgrade when
 * the stored version is older than DATABASE_VERSION. onUpgrade drops every table and then reuses
 * onCreate, so any version bump discards all local data instead of migrating it. clearDataBase
 * empties the same tables but keeps their structure. A table added to one list must also be added
 * to the other two, or it will be skipped on upgrade or keep its rows after a clear.
 */
package com.quasavel.quasavel.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Certificado;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Distribuidor;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.Funcao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Localizacao;
import com.quasavel.quasavel.model.MaterialDivulgacaoSorteio;
import com.quasavel.quasavel.model.Mensagem;
import com.quasavel.quasavel.model.Meta;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Parametro;
import com.quasavel.quasavel.model.Regiao;
import com.quasavel.quasavel.model.Rota;
import com.quasavel.quasavel.model.Selo;
import com.quasavel.quasavel.model.Sorteio;
import com.quasavel.quasavel.model.Usuario;

import java.sql.SQLException;

public class BDControle<E> extends OrmLiteSqliteOpenHelper {

	// Name of our database file for our application.
	private static final String DATABASE_NAME = "appRondonCap";

	// Any time you make changes to your database objects, you may have to
	// increase the database version.
	private static final int DATABASE_VERSION = 15;

	/**
	 * No cursor factory is passed. Android compares the version given here with the on-disk
	 * version to choose between onCreate and onUpgrade.
	 */
	public BDControle(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Tables are created in the listed order. If one creation throws, the catch below ends the
		// method, so every later table in the list is left uncreated.
		try {
			// The IfNotExists form lets onCreate run again from onUpgrade, or on a database that
			// already has some tables, without failing on the ones that exist.
			TableUtils.createTableIfNotExists(connectionSource, Usuario.class);
			TableUtils.createTableIfNotExists(connectionSource, Parametro.class);
			TableUtils.createTableIfNotExists(connectionSource, Distribuicao.class);
			TableUtils.createTableIfNotExists(connectionSource, Distribuidor.class);
			TableUtils.createTableIfNotExists(connectionSource, Sorteio.class);
			TableUtils.createTableIfNotExists(connectionSource, Funcao.class);
			TableUtils.createTableIfNotExists(connectionSource, Regiao.class);
			TableUtils.createTableIfNotExists(connectionSource, Rota.class);
			TableUtils.createTableIfNotExists(connectionSource, PDV.class);
			TableUtils.createTableIfNotExists(connectionSource, Endereco.class);
			TableUtils.createTableIfNotExists(connectionSource, Arquivo.class);
			TableUtils.createTableIfNotExists(connectionSource, Selo.class);
			TableUtils.createTableIfNotExists(connectionSource, Certificado.class);
			TableUtils.createTableIfNotExists(connectionSource, LancamentoDistribuicao.class);
			TableUtils.createTableIfNotExists(connectionSource, MaterialDivulgacaoSorteio.class);
			TableUtils.createTableIfNotExists(connectionSource, Mensagem.class);
			TableUtils.createTableIfNotExists(connectionSource, Meta.class);
			TableUtils.createTableIfNotExists(connectionSource, Localizacao.class);
		} catch (SQLException e) {
			// The error is only printed, so the helper still opens and a missing table shows up
			// later as a failed query.
			e.printStackTrace();
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Passing true ignores errors from the drop, such as a table that was never created,
			// so a partly created database can still be upgraded; all rows are lost either way.
			TableUtils.dropTable(connectionSource, Usuario.class, true);
			TableUtils.dropTable(connectionSource, Parametro.class, true);
			TableUtils.dropTable(connectionSource, Distribuicao.class, true);
			TableUtils.dropTable(connectionSource, Distribuidor.class, true);
			TableUtils.dropTable(connectionSource, Sorteio.class, true);
			TableUtils.dropTable(connectionSource, Funcao.class, true);
			TableUtils.dropTable(connectionSource, Regiao.class, true);
			TableUtils.dropTable(connectionSource, Rota.class, true);
			TableUtils.dropTable(connectionSource, PDV.class, true);
			TableUtils.dropTable(connectionSource, Endereco.class, true);
			TableUtils.dropTable(connectionSource, Arquivo.class, true);
			TableUtils.dropTable(connectionSource, Selo.class, true);
			TableUtils.dropTable(connectionSource, Certificado.class, true);
			TableUtils.dropTable(connectionSource, LancamentoDistribuicao.class, true);
			TableUtils.dropTable(connectionSource, MaterialDivulgacaoSorteio.class, true);
			TableUtils.dropTable(connectionSource, Mensagem.class, true);
			TableUtils.dropTable(connectionSource, Meta.class, true);
			TableUtils.dropTable(connectionSource, Localizacao.class, true);

			// Rebuilds the now empty schema from the current entity classes. oldVersion and
			// newVersion are not consulted, so upgrading from 3 to 15 does exactly what upgrading
			// from 14 to 15 does.
			this.onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearDataBase() {
		try {
			// Deletes all rows but keeps each table, using the helper's own connection source
			// instead of one passed in.
			TableUtils.clearTable(getConnectionSource(), Usuario.class);
			TableUtils.clearTable(getConnectionSource(), Parametro.class);
			TableUtils.clearTable(getConnectionSource(), Distribuicao.class);
			TableUtils.clearTable(getConnectionSource(), Distribuidor.class);
			TableUtils.clearTable(getConnectionSource(), Sorteio.class);
			TableUtils.clearTable(getConnectionSource(), Funcao.class);
			TableUtils.clearTable(getConnectionSource(), Regiao.class);
			TableUtils.clearTable(getConnectionSource(), Rota.class);
			TableUtils.clearTable(getConnectionSource(), PDV.class);
			TableUtils.clearTable(getConnectionSource(), Endereco.class);
			TableUtils.clearTable(getConnectionSource(), Arquivo.class);
			TableUtils.clearTable(getConnectionSource(), Selo.class);
			TableUtils.clearTable(getConnectionSource(), Certificado.class);
			TableUtils.clearTable(getConnectionSource(), LancamentoDistribuicao.class);
			TableUtils.clearTable(getConnectionSource(), MaterialDivulgacaoSorteio.class);
			TableUtils.clearTable(getConnectionSource(), Mensagem.class);
			TableUtils.clearTable(getConnectionSource(), Meta.class);
			TableUtils.clearTable(getConnectionSource(), Localizacao.class);
		} catch (Exception e) {
			// Any Exception is caught, so a failure on one table leaves that table and every table
			// after it in the list unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		// Adds nothing beyond the superclass close.
		super.close();
	}
}
