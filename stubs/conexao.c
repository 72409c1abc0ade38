/*
 * Stand-in for the shop system's vendor library, which can't be had here: LerConexao returns the
 * connection text ("User ID=..;Password=..;") held in conexao.txt in the working folder, "" without it.
 * Built by build.sh into stubs/build/libconexao.so, found by JNA through -Djna.library.path.
 */
#include <stdio.h>

static char texto[1024];

const char *LerConexao(void) {
    size_t lidos = 0;
    FILE *arquivo = fopen("conexao.txt", "r");
    if (arquivo != NULL) {
        lidos = fread(texto, 1, sizeof texto - 1, arquivo);
        fclose(arquivo);
    }
    texto[lidos] = '\0';
    return texto;
}
