-- Stand-in for SQL Server: the T-SQL functions that the program calls, created in the Lince database on
-- PostgreSQL (see SqlServerDriver.java). psql -h 127.0.0.1 -U postgres -d BANCO -f stubs/funcoes.sql
CREATE OR REPLACE FUNCTION isnull(valor anyelement, padrao anyelement) RETURNS anyelement
    AS $$ SELECT COALESCE(valor, padrao) $$ LANGUAGE sql;

-- the column's length in bytes (-1 for unbounded types), NULL when the table or column doesn't exist
CREATE OR REPLACE FUNCTION col_length(tabela text, coluna text) RETURNS integer AS $$
    SELECT CASE WHEN attlen > 0 THEN attlen::int WHEN atttypmod > 4 THEN atttypmod - 4 ELSE -1 END
    FROM pg_attribute
    WHERE attrelid = to_regclass(lower(tabela)) AND attname = lower(coluna) AND NOT attisdropped
$$ LANGUAGE sql;
