-- Seed of the reports, after the table Filials (80-nfe.sql): the branch's SMTP settings, which Other.getDadosSmtp
-- reads when the user's are NULL.
CREATE TABLE IF NOT EXISTS Filials(Filial_ID INT PRIMARY KEY);
ALTER TABLE Filials ADD COLUMN IF NOT EXISTS FiIpSmtp VARCHAR(100);
ALTER TABLE Filials ADD COLUMN IF NOT EXISTS FiPortaSmtp INT;
ALTER TABLE Filials ADD COLUMN IF NOT EXISTS FiUsuarioSmtp VARCHAR(100);
ALTER TABLE Filials ADD COLUMN IF NOT EXISTS FiSenhaSmtp VARCHAR(100);
ALTER TABLE Filials ADD COLUMN IF NOT EXISTS FiAutSSLSmtp BIT;
