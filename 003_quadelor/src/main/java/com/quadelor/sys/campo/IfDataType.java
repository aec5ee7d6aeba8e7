/*
 * Ties each constant to a fixed integer id; getIfDataType scans values() linearly and returns the
 * first constant whose id matches.
 */
package com.quadelor.sys.campo;

/**
 * The ids are neither in declaration order nor contiguous. Data_Inicial (43) and Data_Final (44)
 * sit between 21 and 22, and 20, 33 and 41 are unused, so getIfDataType(20) returns null.
 */
public enum IfDataType {
	Identificador_ID(1),
	Identificador_Texto(2),
	Usuario_Criador(3),
	Data_Hora_Criação(4),
	Usuario_Alterador(5),
	Data_Hora_Alteração(6),
	Ordenador(7),
	Caixa_de_combinação_padrão(8),
	Ajuda_Limitada(9),
	Texto_Limitado_Simples(10),
	Interface_do_Campo(11),
	Grupo_de_usuários(12),
	Dados_Tipos_Cadastrados(13),
	Forma_de_Armazenamento_no_DB(14),
	Campo_Sim_Não(15),
	Numérico_Inteiro(16),
	Texto_SQL_cláusula_WHERE(17),
	Cor(18),
	Texto_SQL_Expressão_de_Campo(19),
	Data_Hora_Genérica(21),
	Data_Inicial(43),
	Data_Final(44),
	Numérico_Decimal(22),
	Numérico_Decimal_Moeda(23),
	Numérico_Decimal_Porcentual(24),
	Campo_de_Execução(25),
	Ligação_MovConta(26),
	Objeto_Genérico_Complexo(27),
	Texto_SQL_cláusula_FROM(28),
	Texto_SQL_condicional(29),
	Seleção_de_opções_limitadas(30),
	Identificador_único(31),
	Executável_SQL_VbScript_Java(32),
	Numérico_Flutuante(34),
	Numérico_NF(35),
	Texto_ilimitado(36),
	Executável_Java(37),
	Executável_Script_Java(45),
	Executável_SQL(38),
	Campo_Expressão_SQL(39),
	Icone(40),
	Filtro_Estruturado(42),
	Senha_Criptografada(46);

	private final int id;
		
	IfDataType(int id) {
		this.id = id;
	}

	public int id() {
		return this.id;
	}

	/**
	 * Same as name(), so the identifier comes back with its accents and underscores.
	 */
	public String getName() {
		return this.name();
	}

	public static IfDataType getIfDataType(int id) {
		for (IfDataType tipo : IfDataType.values()) {
			if (tipo.id() == id) {
				return tipo;
			}
		}
		return null;
	}

}
