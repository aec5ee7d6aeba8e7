package com.quadelor.jbusiness.database.mssql.comp;
import com.quadelor.jbusiness.database.Permissao;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.Nulls;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Compara a estrutura de tabelas entre objetos físicos e configurados
 */
public class CompTabela {

	private 		Integer 										objectId;
	private 		Integer 										objectIdExt;
	/**
	 * It starts at 0 rather than null, so the clc lookup always runs.
	 */
	private 		Integer 										objectIdClc = 0;
	private 		TreeMap<Integer, SysCampo> 						sysCampoConfiguradoByCode;
	/**
	 * Maps object id to physical fields, keyed by lowercase column name.
	 */
	private 		TreeMap<Integer, TreeMap<String, SysCampo>> 		sysCampoFisicoByNameByObjectId;
	private 		TreeMap<String, SysCampo> 						sysCampoConfiguradoByName;
	/**
	 * Maps object id to physical field name to permissions. The key "(all)" holds the table-wide
	 * permissions.
	 */
	private 	TreeMap<Integer, TreeMap<String, HashSet<Permissao>>> 	permissoesByNomeCampoFisicoByObjectId;
	private HashMap<Integer, Permissao.Usuario> usuarioByUsuarioId;
	boolean debug = false; //Utilizado para homologação: inclui e renomeia campos mesmo que eles existam em ambas as estruturas (físico e configurado)
	
	/**
	 * Tipo de código no qual será obtido o campo fisico para comparação<br>
	 */
	private enum TipoCodigo {normal, extendido, clc}
	
	/**
	 * The order of these steps matters. Renaming runs after insertion because a column found under
	 * its old sysName is not inserted; it is renamed instead. ALTER COLUMN uses the configured
	 * name, so renaming must come before the type changes. Each helper returns null when it has
	 * nothing to emit, and that null is skipped.
	 */
	private StringBuffer getComandosAlteraTabela(TipoCodigo tipoCodigo) throws CompTabelaException{
		
		StringBuffer comandos = new StringBuffer();

		{ //Atualiza as permissões já existentes para as novas configuradas
			StringBuffer comandosAux = getComandosAtualizaPermissoes(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{ //Exclui índices removidos
			StringBuffer comandosAux = getComandosExcluiIndicesRemovidos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}

		{//Inclusão de campos
			StringBuffer comandosAux = getComandosAlteraTabelaInsereCampos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{ //Renomeia colunas
			StringBuffer comandosAux = getComandosAlteraTabelaRenomeiaCampos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{ //Renomeia índices
			StringBuffer comandosAux = getComandosRenomeiaIndices(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{//Altera o tipo de dados das colunas e recria as referências
			StringBuffer comandosAux = getComandosAlteraTabelaAlteraCampos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{//Exclusão de campos
			StringBuffer comandosAux = getComandosAlteraTabelaExcluiCampos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{//Alteração de indices modificados
			StringBuffer comandosAux = getComandosAlteraIndicesModificados(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}

		{//Inserção de indices novos
			StringBuffer comandosAux = getComandosInsereIndicesNovos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{//Recupera referências
			// References are recovered last, after every column and index change on the object.
			StringBuffer comandosAux = getComandosRecuperaReferencias(getObjectId(tipoCodigo));
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		return comandos;
	};
	
	private StringBuffer getComandosAlteraTabelaInsereCampos(TipoCodigo tipoCodigo) throws CompTabelaException{
		
		TreeSet<SysCampo> sysCamposInserir = getSysCamposInserir(tipoCodigo);
		if(sysCamposInserir == null){ return null;}
		
		TreeMap<String, HashSet<Permissao>> permissoesByNomeCampoFisico = null;
		HashSet<Permissao> permissoesAll = null;

		{
			Integer objetoId = getObjectId(tipoCodigo);
			if(objetoId!=null){ permissoesByNomeCampoFisico = permissoesByNomeCampoFisicoByObjectId.get(objetoId); }
			if(permissoesByNomeCampoFisico !=null){ permissoesAll = permissoesByNomeCampoFisico.get("(all)"); }
		}
		
		String nomeAdequado = getNomeAdequado(tipoCodigo);		
		
		// The leading blank line separates this block from the previous step's output.
		StringBuffer comandos = new StringBuffer(); comandos.append(" \n");;
		comandos.append("--Inserção de campos na tabela " + getNomeAdequado(tipoCodigo) + " \n");
		
		{ //A criação de campos e suas permissões
			int i = 0;
			for (SysCampo sysCampoConfigurado : sysCamposInserir) {
				int campoId = sysCampoConfigurado.campoId;
				String referencia = "";
				
				if(sysCampoConfigurado.referencia != null && !sysCampoConfigurado.referencia.isEmpty()){
					referencia = " REFERENCES "+sysCampoConfigurado.referencia;
				}			
				
				// Global fields live only in the normal table and non-global ones only in the
				// extended table. A skipped field also gets no permission commands below.
				if(tipoCodigo == TipoCodigo.normal){
					if(!sysCampoConfigurado.isGlobal){ continue; }
					
					if(i>0){ comandos.append(" \n"); }
					comandos.append("--Inserção do campo: " + sysCampoConfigurado + " \n");
					
					comandos.append("ALTER TABLE dbo."+getNomeTabela()+" ADD " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo()+referencia+" \n");
					// This records the new column's name, object id and colid in CFOPsCampos, so
					// the next comparison finds it by sysName instead of inserting it again.
					comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
					comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeTabela()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
					
					i++;
				}else if(tipoCodigo == TipoCodigo.extendido){
					if(sysCampoConfigurado.isGlobal){ continue; }
					
					if(i>0){ comandos.append(" \n"); }
					comandos.append("--Inserção do campo: " + sysCampoConfigurado + " \n");
					
					comandos.append("ALTER TABLE dbo."+getNomeExtendido()+" ADD " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo()+referencia+" \n");
					comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
					comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeExtendido()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
					
					i++;				
				}else if(tipoCodigo == TipoCodigo.clc){
					// UsBloqID is never added to the clc table.
					if(sysCampoConfigurado.nomeCampo.equals("UsBloqID")){ continue; }
					
					if(i>0){ comandos.append(" \n"); }
					comandos.append("--Inserção do campo: " + sysCampoConfigurado + " \n");			
					comandos.append("ALTER TABLE dbo."+getNomeClc()+" ADD " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());
					i++;				
				}else{ Debug.debug(new Throwable(), "Situação Imprevista"); }
				
				//Adiciona a permissão de leitura com base nos leitores informados
				String objeto = nomeAdequado+"("+sysCampoConfigurado.nomeCampo+")";
				// A null or 0 leitoresId means no reader group is configured.
				boolean adicionaPermissaoLeitura = sysCampoConfigurado.leitoresId!=null && sysCampoConfigurado.leitoresId!=0;
				if(adicionaPermissaoLeitura){
					Permissao.Usuario usuarioLeitoresId = usuarioByUsuarioId.get(sysCampoConfigurado.leitoresId);
					Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioLeitoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, permissoesAll);
					String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioLeitoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR);
					// The field-level grant is written only when no table-wide "(all)" permission
					// for that user was found in permissoesAll.
					if(comandoAdicionaPermissao != null && permissaoAll==null){
						if(i>0){ comandos.append(" \n"); }
						comandos.append(comandoAdicionaPermissao);
						i++;						
					}				
				}		
				
				//Adiciona a permissão de edição com base nos editores informados
				boolean adicionaPermissaoEdicao = sysCampoConfigurado.editoresId!=null && sysCampoConfigurado.editoresId!=0;
				// On process tables, edit permission is granted only on the clc table.
				if(this.isTabelaProcesso() && tipoCodigo!= TipoCodigo.clc){
					adicionaPermissaoEdicao=false;
				}			
				if(adicionaPermissaoEdicao){
					Permissao.Usuario usuarioEditoresId = usuarioByUsuarioId.get(sysCampoConfigurado.editoresId);
					Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioEditoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, permissoesAll);
					String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioEditoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR);
					if(comandoAdicionaPermissao != null && permissaoAll==null){
						if(i>0){ comandos.append(" \n"); }
						comandos.append(comandoAdicionaPermissao);
						i++;				
					}				
				}		
			}
			
			// i counts every emitted command, permissions included. With nothing emitted, the
			// headers are dropped and null is returned so the caller appends nothing.
			if(i==0){ return null;}
		}

		{//Inclui os índices dos campos criados
			// Indices are created only after all new columns exist.
			comandos.append(" \n");
			StringBuffer comandosAux = getComandosInsereIndicesByCampo(sysCamposInserir, tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}

		return comandos;
	}
	
	private TreeSet<SysCampo> getSysCamposInserir(TipoCodigo tipoCodigo){
		TreeMap<String, SysCampo> sysCampoFisicoByName = null;
		if(tipoCodigo == TipoCodigo.normal && objectId != null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
		}else if(tipoCodigo == TipoCodigo.extendido && objectIdExt!=null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
		}else if(tipoCodigo == TipoCodigo.clc && objectIdClc!=null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
		}
		
		TreeSet<SysCampo> sysCamposInserir = new TreeSet<SysCampo>();
		
		for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
			SysCampo sysCampoFisico = null;
			
			// Primary keys and execution fields are never inserted.
			if(sysCampoConfigurado.isPrimaryKey()){ continue; }
			if(sysCampoConfigurado.isExecucao()){ continue; }
			
			// Physical fields are keyed by lowercase name. A match on the configured name means
			// the column already exists. A match on sysName, the name last recorded in
			// CFOPsCampos, means it exists under an old name and the rename step handles it.
			if(sysCampoFisico==null && sysCampoFisicoByName!=null && sysCampoConfigurado.nomeCampo!=null){ sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.nomeCampo.toLowerCase()); }
			if(sysCampoFisico==null && sysCampoFisicoByName!=null && sysCampoConfigurado.sysName!=null){ sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.sysName.toLowerCase()); }
			
			// In debug mode every eligible field is inserted even if it already exists.
			if(debug){ sysCampoFisico = null;}
			if(sysCampoFisico != null){ continue; } //Campo já existe fisicamente
			
			sysCamposInserir.add(sysCampoConfigurado);
		}
		
		return sysCamposInserir;
	}
	
	private StringBuffer getComandosAlteraTabelaRenomeiaCampos(TipoCodigo tipoCodigo) throws CompTabelaException{
		StringBuffer comandos = new StringBuffer();
		
		TreeMap<String, SysCampo> sysCampoFisicoByName = null;
		if(tipoCodigo == TipoCodigo.normal && objectId != null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
		}else if(tipoCodigo == TipoCodigo.extendido && objectIdExt!=null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
		}else if(tipoCodigo == TipoCodigo.clc && objectIdClc!=null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
		}		
		
		comandos.append(" \n"); comandos.append("--Renomeação de campos na tabela " + getNomeAdequado(tipoCodigo)+" \n");
	
		int i = 0;
		// Fields are visited in code order, so commands come out in that order.
		for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByCode.values()) {
			int campoId = sysCampoConfigurado.campoId;
			if(sysCampoConfigurado.isExecucao()){ continue; } //Campos de execução não são renomeados
			
			SysCampo sysCampoFisico = null;
			// Renaming matches only by sysName. A field without a recorded sysName is never
			// renamed.
			if(sysCampoFisicoByName!= null && sysCampoConfigurado.sysName!=null){ sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.sysName.toLowerCase()); }
			// In debug mode a field with no physical match is renamed onto itself.
			if (sysCampoFisico==null && debug){ sysCampoFisico =sysCampoConfigurado; }
			
			if (sysCampoFisico==null){ continue; } //Não existe campo fisico para ser renomeado

			String nomeConfigurado = Nulls.isNull(sysCampoConfigurado.nomeCampo.toLowerCase(), "");
			String nomeFisico = Nulls.isNull(sysCampoFisico.nomeCampo.toLowerCase(), "");
			// The comparison is case-insensitive, so a change only in letter case produces no
			// rename.
			if(nomeConfigurado.equals(nomeFisico) && !debug){ continue; } //Nomes iguais não necessitam renomeação

			if(tipoCodigo == TipoCodigo.normal){
				if(!sysCampoConfigurado.isGlobal){ continue; }
				if(i>0){ comandos.append(" \n"); }				
				comandos.append("EXEC sp_rename '"+getNomeTabela()+"."+sysCampoFisico.nomeCampo+"', '"+sysCampoConfigurado.nomeCampo+"', 'COLUMN'");
				comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
				comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeTabela()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
				
				i++;
			}else if(tipoCodigo == TipoCodigo.extendido){
				if(sysCampoConfigurado.isGlobal){ continue; }
				if(i>0){ comandos.append(" \n"); }
				comandos.append("EXEC sp_rename '"+getNomeExtendido()+"."+sysCampoFisico.nomeCampo+"', '"+sysCampoConfigurado.nomeCampo+"', 'COLUMN'");
				comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
				comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeExtendido()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
				
				i++;
			}else if(tipoCodigo == TipoCodigo.clc){
				// UsBloqID is never renamed on the clc table.
				if(sysCampoConfigurado.nomeCampo.equals("UsBloqID")){ continue; }
				if(i>0){ comandos.append(" \n"); }
				comandos.append("EXEC sp_rename '"+getNomeClc()+"."+sysCampoFisico.nomeCampo+"', '"+sysCampoConfigurado.nomeCampo+"', 'COLUMN'");
				i++;
			}else{ Debug.debug(new Throwable(), "Situação Imprevista"); }
		}
		
		if(i==0){ return null;}
		
		comandos.append(" \n");
		return comandos;
	}
	
	private StringBuffer getComandosAlteraTabelaAlteraCampos(TipoCodigo tipoCodigo) throws CompTabelaException{
		TreeSet<SysCampo> sysCamposAlterados = getSysCamposAlterados(tipoCodigo);
		// Null or empty means nothing to alter.
		if(sysCamposAlterados!=null && !sysCamposAlterados.isEmpty()){} else{return null;}
		
		TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
		if(sysCampoFisicoBySysCampoConfigurado == null){return null;}
		
		StringBuffer comandos = new StringBuffer();
		
		{
            //Exclui indices que podem referenciar campos alterados
			StringBuffer comandosAux = getComandosExcluiIndicesByCampo(sysCamposAlterados, tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
			
			comandos.append(" \n");
			comandos.append("--Alteração de campos na tabela " + getNomeAdequado(tipoCodigo)+" \n");		
		}
		
		int i = 0;
		for ( SysCampo sysCampoConfigurado : sysCamposAlterados) {
			
			SysCampo sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);
			// Altered fields with no physical counterpart are skipped.
			if(sysCampoFisico==null){ continue; } //Campos sem correspondente físico
			
			String referenciaConfigurada = sysCampoConfigurado.getReferencia(); 
			
			if(tipoCodigo == TipoCodigo.normal){
				if(!sysCampoConfigurado.isGlobal){ continue; }
				if(i>0){ comandos.append(" \n"); }
				comandos.append("--Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");
				
				// The foreign key is dropped by its physical constraint name and re-added without
				// a name from the configured reference. A column whose reference was removed ends
				// up with no key.
				if(sysCampoFisico.fkName!=null && !sysCampoFisico.fkName.isEmpty()){
					comandos.append("ALTER TABLE dbo."+getNomeTabela()+" DROP CONSTRAINT " + sysCampoFisico.fkName +" \n");
				}
				comandos.append("ALTER TABLE dbo."+getNomeTabela()+" ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());
				
				if(referenciaConfigurada!=null && !referenciaConfigurada.isEmpty()){
					comandos.append(" \nALTER TABLE dbo."+getNomeTabela()+" ADD FOREIGN KEY ("+sysCampoConfigurado.nomeCampo+") REFERENCES "+referenciaConfigurada.trim()+" \n");
				}
                i++;
			}else if(tipoCodigo == TipoCodigo.extendido){
				if(sysCampoConfigurado.isGlobal){ continue; }
				if(i>0){ comandos.append(" \n"); }
				comandos.append("--Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");
				
				if(sysCampoFisico.fkName!=null && !sysCampoFisico.fkName.isEmpty()){
					comandos.append("ALTER TABLE dbo."+getNomeExtendido()+" DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
				}
				comandos.append("ALTER TABLE dbo."+getNomeExtendido()+" ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());
				
				if(referenciaConfigurada!=null && !referenciaConfigurada.isEmpty()){
					comandos.append(" \nALTER TABLE dbo."+getNomeExtendido()+" ADD FOREIGN KEY ("+sysCampoConfigurado.nomeCampo+") REFERENCES "+referenciaConfigurada.trim()+" \n");
				}
				
				i++;
			}else if(tipoCodigo == TipoCodigo.clc){
				if(sysCampoConfigurado.nomeCampo.equals("UsBloqID")){ continue; } //UsBloqID é ignorado
				if(i>0){ comandos.append(" \n"); }
				comandos.append("--Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");
				comandos.append("ALTER TABLE dbo."+getNomeClc()+" ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());
				i++;
			}else{ Debug.debug(new Throwable(), "Situação Imprevista"); }
		}
		
		// Returning null here also discards the index drops built above, so drops and recreations
		// are always emitted together or not at all.
		if(i==0){ return null;}
		
		{ //Adiciona novamente os indices dos campos alterados
			comandos.append(" \n");
			StringBuffer comandosAux = getComandosInsereIndicesByCampo(sysCamposAlterados, tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		return comandos;
	}
	
}
