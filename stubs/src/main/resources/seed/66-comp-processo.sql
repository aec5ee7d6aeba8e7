-- Seed of the process compiler (Comp.compilaCFOP, task 72 of 60-comp.sql) on the process type Pedido
-- (6031) and its table Processos (6032): the fields of the table (global ones in Processos, local
-- ones in its extension Processos06031), its primary index, the initial phase, the phases and the
-- transition with its rule, and the (empty) maps between tables that the compilers read. Ids
-- 6600..6699 belong to this script. The job compiles every object's text (seen in CompCfopTest) and runs the
-- table batch (CompCfopLoteTest); H2 then refuses the rest of what the job sends to save them, SQL Server's own
-- T-SQL: CREATE PROC/PROCEDURE/FUNCTION (GetSet00000ExecAntes, GetSet00000, Calc00000, Vlr00000,
-- GetValorProc, GetValorProcX), "IF EXISTS(...) EXEC('DROP ...')", the "IF OBJECT_ID('Comandos') ... EXEC
-- dbo.Comp..." batches of the database-side compilers and the cursor of CompCopia.

-- Columns of the process types that the load/save compiler (CompGetSet) reads
ALTER TABLE CFOPs ADD COLUMN CFPCFOPsFaseID INT;
ALTER TABLE CFOPs ADD COLUMN CFPVisibilidade VARCHAR(1000);
ALTER TABLE CFOPs ADD COLUMN CFPEditabilidade VARCHAR(1000);

-- The phases of Pedido and the transition Aberto -> Aprovado, with the rule run before it (CompGetSetExec)
INSERT INTO CFOPsFases(CFOPsFase_ID, CFOPsFase, CFACFOPID) VALUES (6601, 'Aberto', 6031), (6602, 'Aprovado', 6031);
UPDATE CFOPs SET CFPCFOPsFaseID=6601 WHERE CFOP_ID=6031;
CREATE TABLE CFOPsFasesCondicaos(
	CFOPsFasesCondicao_ID INT PRIMARY KEY, CFCCFOPsFaseID INT, CFCNextCFOPsFaseID INT, CFCExecAntes VARCHAR(8000), CFCExecDepois VARCHAR(8000));
INSERT INTO CFOPsFasesCondicaos(CFOPsFasesCondicao_ID, CFCCFOPsFaseID, CFCNextCFOPsFaseID, CFCExecAntes, CFCExecDepois) VALUES
	(6603, 6601, 6602, 'IF (SELECT ISNULL(PedValor, 0) FROM Processos06031 WHERE ProcessoID=ProcessoId())<=0 RAISERROR(''Pedido sem valor'', 16, 1)', NULL);

-- Maps between tables (none here)
CREATE TABLE CFOPsTabsMaps(
	CFOPsTabsMap_ID INT PRIMARY KEY, CFOPsTabsMap VARCHAR(100), CTMCFOPsTabelaOrigemID INT, CTMCFOPsTabelaDestinoID INT, CTMCampoVincID INT, CTMCampoStatID INT);
CREATE TABLE CFOPsTabsMapsItems(CFOPsTabsMapsItem_ID INT PRIMARY KEY, CTMICFOPsTabsMapID INT, CTMICpoDestinoID INT, CTMIRegra VARCHAR(8000), CTMICpoOrigemID INT);

-- The fields of Processos of Pedido: the key, the phase, the lock and the operator are global (Processos), the
-- client and the values local (Processos06031); the total is a rule over the value
INSERT INTO CFOPsCampos(CFOPsCampo_ID, CFOPsCampo, CCPCFOPsTabelaID, CCPAlias, Ordem, CCPSysTypeID, CCPTipoDadoID, CCPGlobal, CCPIndexado, CCPShow, CCPRegra, Ajuda) VALUES
	(6611, 'Processo_ID', 6032, 'Número', 1, 56, 1, 1, 0, 1, NULL, 'Número do pedido'),
	(6612, 'ProcCFOPsFaseID', 6032, 'Fase', 2, 56, 1, 1, 0, 1, NULL, 'Fase do pedido'),
	(6613, 'UsBloqID', 6032, 'Bloqueado por', 3, 56, 1, 1, 0, 0, NULL, 'Usuário que carregou o pedido'),
	(6617, 'OperadorID', 6032, 'Operador', 4, 56, 1, 1, 0, 1, NULL, 'Usuário que opera o pedido'),
	(6614, 'PedClienteID', 6032, 'Cliente', 4, 56, 1, 0, 0, 1, NULL, 'Cliente do pedido'),
	(6615, 'PedValor', 6032, 'Valor', 5, 106, 23, 0, 0, 1, NULL, 'Valor do pedido'),
	(6616, 'PedTotal', 6032, 'Total', 6, 106, 23, 0, 0, 1, 'PedValor * 1.1', 'Valor com acréscimo de 10%');
UPDATE CFOPsCampos SET CCPSysPrec=18, CCPSysScale=2 WHERE CFOPsCampo_ID IN (6615, 6616);
UPDATE CFOPsCampos SET CCPReferenciaID=301 WHERE CFOPsCampo_ID=6614;

-- The primary index of the extension Processos06031 (the key ProcessoID, local)
INSERT INTO CFOPsTabsInds(CFOPsTabsInd_ID, CTICFOPsTabelaID, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) VALUES
	(6621, 6032, 'PK_Processos06031', 0, 1, 1, 1, 'PRIMARY');
INSERT INTO CFOPsTabsIndsItems(CFOPsTabsIndsItem_ID, CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) VALUES
	(6622, 6621, 1, 6611, 'A');

-- The order of the calculation (CompCalc): the value comes after the key of its row, the total after the
-- value, and a change of the value recalculates the total
INSERT INTO CFOPsCamposDeps(CCDCampoID, CCDCampoItemID, CCDDep, CCDOrd) VALUES (6615, 6611, 0, 1), (6616, 6615, 1, 1);
