package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Converter para o formato Arff os dados para predição pós-lançamento.
 * Os dados são importados via método main ("ArffPostFixArgoUml.main") através do método executeImport() da classe Importer. 
 * Ele gera um arquivo ARFF para rodar com o WEKA, ignorando as linhas sem arquivos alterados.
 * */
public class ArffPostFixArgoUml extends Importer{

	private File data;
	private File output;
	
	public static void main(String[] args){
		ArffPostFixArgoUml imp = new ArffPostFixArgoUml();
		imp.setImportDirectory("C:\\workspace-data\\prenoticed-bugs\\csvs\\argouml\\postfix-argouml.csv");
		imp.setOutputDirectory("C:\\workspace-data\\prenoticed-bugs\\csvs\\argouml\\postfix-argouml.arff");
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void validateParameter() throws Exception {
		
	}

	@Override
	public void performSetup() throws Exception {
		data = new File(this.importDirectory);
		output = new File(this.outputDirectory);
	}

	@Override
	public void performImport() throws Exception {
		BufferedReader br1 = new BufferedReader(new FileReader(data));
		List<String> arffLines = new ArrayList<String>();
		try{
			boolean headerFound = false;
			while(br1.ready()){
				String line = br1.readLine();
				
				// The first line read is taken as the CSV header and dropped.
				if(headerFound){
					String[] tokens = line.split("\\,");
					String numberOfFiles = tokens[1];
					// Only the exact text "0" is skipped; "0.0" or " 0" is kept.
					if(numberOfFiles.equals("0")){
						continue;
					}else{
						arffLines.add(line);
					}
				}else{
					headerFound = true;
				}
			}			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			br1.close();
		}
		output.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(output));
		try{
			bw.write("@relation 'argouml_postfix'\n");
			bw.write("@attribute class {next,after-1,after-2,after-3-or-more}\n");
			bw.write("@attribute number_of_files numeric\n");
			bw.write("@attribute number_of_comments numeric\n");
			bw.write("@attribute number_of_tossing numeric\n");
			bw.write("@attribute number_of_reopenings numeric\n");
			bw.write("@data\n");
			for(String line : arffLines){
				bw.write(line + "\n"); 
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			bw.close();
		}
	}

}
