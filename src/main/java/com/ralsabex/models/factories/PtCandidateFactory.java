/*
 * Imports partners from pasted text with one partner per line, and reports the result of each line
 * to the user. A PTS_INPUT_TEXT notification triggers onTextRecept, which runs onLineRecept on
 * each line. onLineRecept takes the first valid email, parses an identifier from the rest of the
 * line, builds a PtCandidate, reads the mail and print flags, converts the candidate with
 * convertToPt and saves the resulting Pt. A Report holds one Line per input line. When PTS_SAVED
 * arrives, the Report matches the response's identifiers to those lines and shows a summary; if no
 * line was importable, the summary is shown at once. There is one factory per Agent, and each
 * holds the candidates and the Report of its current batch.
 */
package com.ralsabex.models.factories;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.PartnerImportException;
import com.ralsabex.core.ui.AlertPromptDialog;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Pt;
import com.ralsabex.models.PtCandidate;
import com.ralsabex.models.factories.identifiers.IdentifierFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.lang.StringUtils;

public class PtCandidateFactory implements IObserver {

	/**
	 * These messages are looked up through I18n once, when the class loads, and are added as
	 * digest text to the report lines.
	 */
	public static final String NO_EMAIL_FOUND = I18n.getInstance().getString("L'email du partenaire est invalide");
	public static final String NO_IDENTIFIER_FOUND = I18n.getInstance().getString("L'identifiant du partenaire est invalide");
	public static final String STILL_REGISTERED = I18n.getInstance().getString("Ce partenaire est déjà inscrit");
	private static final String DOUBLON_IN_LIST = I18n.getInstance().getString("Doublon détecté");
	private static final String READY_TO_IMPORT = I18n.getInstance().getString("Valide pour l'importation");
	private static final String SAVE_SUCCESS = I18n.getInstance().getString("Enregistrement réussi");
	private static final String SAVE_FAILED = I18n.getInstance().getString("Echec enregistrement");

	/**
	 * Holds one factory per Agent, created lazily by getInstance and found through Agent's equals
	 * and hashCode.
	 */
	private static final HashMap<Agent, PtCandidateFactory> instances = new HashMap<>();
	private final HashSet<Notify> listNotification = new HashSet<>();

	private final Agent agent;
	/**
	 * The map is bidirectional, so removePtCandidate can remove a candidate by value as well as
	 * look it up by identifier.
	 */
	private BidiMap<IIdentifier, PtCandidate> ptsCandidates = new DualHashBidiMap<>();

	/**
	 * Report of the batch in progress; onTextRecept sets it, and it is cleared once shown or when
	 * the factory unregisters.
	 */
	private Report report;

	private PtCandidateFactory(Agent agent) {

		this.agent = agent;
	}

	public static PtCandidateFactory getInstance(Agent agent) {
		if (instances.containsKey(agent)) {
			return instances.get(agent);
		} else {
			instances.put(agent, new PtCandidateFactory(agent));
			return instances.get(agent);
		}
	}

	public Agent getAgent() {
		return agent;
	}

	/**
	 * test si le pt est présent dans la liste
	 * */
	public boolean exist(IIdentifier identifier) throws PartnerImportException {
		// A known identifier throws instead of returning true, so a second line with the same
		// identifier in one batch fails as a duplicate.
		if (ptsCandidates.containsKey(identifier))
			throw new PartnerImportException(DOUBLON_IN_LIST);
		return false;
	}

	/**
	 * Because exist throws for a known identifier, this only returns candidates it has just
	 * created.
	 */
	public PtCandidate getPtCandidate(IIdentifier identifier, String email) throws PartnerImportException {
		if (!exist(identifier))
			ptsCandidates.put(identifier, new PtCandidate(this, identifier, email));
		return ptsCandidates.get(identifier);
	}

	public void removePtCandidate(PtCandidate pt) {
		if (ptsCandidates.containsValue(pt)) {
			ptsCandidates.removeValue(pt);
		}
	}

	public void removeAllPtsCandidate() {
		ptsCandidates.clear();
	}

	@Override
	public void handleNotification(INotification note) {

		switch (note.getName()) {
		case PTS_INPUT_TEXT:

			onTextRecept((String) note.getBody());

		break;
		case PTS_SAVED:
			// Only a report that has not been shown yet gets the final digest. The field is
			// cleared either way, so a later PTS_SAVED with no new import does nothing.
			if (this.report != null && !this.report.isRead()) {
				this.report.setFinalDigest((JsonParser) note.getBody());
				this.report.show();
			}
			this.report=null;
			break;
		default:
			break;
		}
	}
	/**
	 * C'est une liste, chaque element est sur sa propre ligne
	 * @param text
	 */
	private void onTextRecept(String text)
	{
		// Splits on LF or CRLF, so "a\r\nb" gives two lines.
		String[] lines = text.split("\\r?\\n");

		Iterable<String> iterable = Arrays.asList(lines);

		// Creating the Report opens the "import in progress" dialog.
		this.report = new Report();

		int availableForImport = 0;
		for (String line : iterable)
			availableForImport += onLineRecept(line, this.report);

		// Candidates are cleared after each text, so duplicate detection covers only one pasted
		// batch.
		removeAllPtsCandidate();

		// When no line produced a Pt to save, the report is shown now instead of being completed
		// by a PTS_SAVED notification.
		if (availableForImport == 0) {
			if (this.report != null && !this.report.isRead())
				this.report.show();
			this.report=null;
		}

	}

	public Pt convertToPt(PtCandidate ptCandidate) throws PartnerImportException
	{
		Pt pt = null;

		// isAllowable receives the Pt already registered under this identifier, or null if there
		// is none.
		if (PtFactory.getInstance(agent).exist(ptCandidate.getIdentifier()))
			pt = PtFactory.getInstance(agent).getPt(ptCandidate.getIdentifier(), null);

		if (ptCandidate.isAllowable(pt))
		{
			pt = PtFactory.getInstance(agent).getPt(ptCandidate.getIdentifier(), null);

			if (pt != null)
			{
				pt.setEmailOnEmailsList(ptCandidate.getEmailsList());

				pt.setSendByPrint(ptCandidate.isSendByPrint());
				pt.setSendByMail(ptCandidate.isSendByMail());
				pt.setSendByMaileva(ptCandidate.isSendByMaileva());
			}
		}
		// Returns null when the identifier was unknown and the candidate was not allowable. When a
		// Pt already existed and the candidate is not allowable, that existing Pt comes back
		// unchanged.
		return pt;
	}

	/**
	 * @param lineText
	 * @param report
	 * @return int 0 => pas importable , one ou plusieur importable
	 */
	private int onLineRecept(String lineText, Report report) {
		// Returns 1 when this line's Pt was saved, and 0 otherwise.
		int availableForImport = 0;
		// Every line gets a numbered report Line, valid or not, so the final report lists them
		// all.
		Report.Line line = report.getLine(lineText);
		// Tokens are separated by whitespace, comma, semicolon, single quote or double quote.
		String[] splitted = lineText.split("\\s|,|;|'|\"");
		String email = null;
		for (String eachValue : splitted )
		{
			eachValue = Util.getInstance().removeFormattingCharacters(eachValue);
			if(Util.getInstance().isValidEmailAddress(eachValue)) {
				 email = eachValue;
				 lineText=lineText.replace(eachValue, "");
				 break;
			}
		}

		if(email!=null)
		{
			IIdentifier identifier = IdentifierFactory.getIdentifierFromString(lineText);

			try {
				if(identifier!=null) {
					line.setIdentifier(identifier);
					PtCandidate ptCandidate = getPtCandidate(identifier, email);

					// A token containing "mail" sets sendByMail, and this includes an email
					// address that contains it; the flag is false only if the token also contains
					// "false". "print" and "impression" set sendByPrint the same way.
					for (String eachValue : splitted )
					{
						eachValue = Util.getInstance().removeFormattingCharacters(eachValue);

						if(eachValue.contains("mail")) {
							if(eachValue.contains("false")) ptCandidate.setSendByMail(false);
							else ptCandidate.setSendByMail(true);
						}

						else if(eachValue.contains("print") || eachValue.contains("impression")) {
							if(eachValue.contains("false")) ptCandidate.setSendByPrint(false);
							else ptCandidate.setSendByPrint(true);
						}
					}

					// convertToPt can throw PartnerImportException, which the catch below turns
					// into a line digest.
					Pt pt= convertToPt(ptCandidate);
					if (pt!=null)
					{
						AppLogger.getInstance().log(this, "Save "+identifier+" "+email);
						availableForImport++;
						pt.save(4);
					}else {
						AppLogger.getInstance().log(this, "IGNORED ptCandidate.isAllowable() == FALSE "+identifier+" "+email);
						ptCandidate.remove();
					}

				}else{
					report.setDigest(line, NO_IDENTIFIER_FOUND);
				}
			}
			catch (PartnerImportException e)
			{
				// Rejections such as duplicates are recorded on the line and shown as a systray
				// error. Any other Throwable is only logged and adds no digest.
				report.setDigest(line, e.getMessage());
				Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR,I18n.getInstance().getString("Erreur"), e.getMessage())));
			}
			catch (Throwable e)
			{
				AppLogger.getInstance().logThrowable(this,e);
			}

			// Pagination is refreshed for every line that had an email, whatever the outcome.
			Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
		}else {
			report.setDigest(line, NO_EMAIL_FOUND);
		}

		return availableForImport;
	}

	@Override
	public void unregister() {
		this.report=null;
		ptsCandidates.clear();
		Facade.getInstance().delObservateur(this);

	}

	@Override
	public void setListNotificationInterests() {
		// Subscribes to the two notifications that handleNotification acts on.
		listNotification.addAll(new HashSet<>(Arrays.asList(Notify.PTS_SAVED, Notify.PTS_INPUT_TEXT)));
	}

	@Override
	public HashSet<Notify> getListNotificationInterests() {
		return listNotification;
	}

	/**
	 * Collects one Line per input line, each with its digests, and shows the final summary dialog
	 * and an optional text report.
	 */
	class Report
	{
		private AlertPromptDialog alertPromptDialog;
		private ArrayList<Line> lines = new ArrayList<>();
		private int count=0;
		private boolean isRead=false;

		Report()
		{
			// The progress dialog is created on the FX thread, so alertPromptDialog can still be
			// null when show runs; show checks for that.
			Facade.getInstance().execute(()->{
				 this.alertPromptDialog = new AlertPromptDialog(I18n.getInstance().getString("Import de partenaires"),I18n.getInstance().getString("Importation en cours"),"ALERT");
				 AlertPromptDialog.show(this.alertPromptDialog);
			}, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

		}
		public boolean isRead() {
			return isRead;
		}

		private Line getLine(String lineText)
		{
			// Prefixes the text with a 1-based counter, so a third line "abc" becomes "3,abc".
			Line line = new Line(String.valueOf(++count).concat(",").concat(lineText));
			lines.add(line);
			return line;
		}

		private void setFinalDigest(JsonParser jsonParser)
		{
			// Every line starts as failed. A line whose identifier equals one parsed from a
			// "precision" entry of the response's "data" array is marked successful. All remaining
			// lines, including those rejected earlier, get SAVE_FAILED.
			ArrayList<Line> linesFailed = new ArrayList<>();
			linesFailed.addAll(this.lines);
			if (jsonParser.getJsonParserArray("data")!=null)
				for ( JsonParser  _jsonParser : jsonParser.getJsonParserArray("data"))
				{

					if(_jsonParser.getString("precision")!=null)
					{
						IIdentifier identifier=IdentifierFactory.getIdentifierFromString(_jsonParser.getString("precision"));
						if(identifier!=null)
							for (Line line:this.lines)
							{
								try {
									if(line.getIdentifier()!=null && line.getIdentifier().equals(identifier))
									{
										linesFailed.remove(line);
										line.setSuccess(true);

										line.addDigest(SAVE_SUCCESS.concat(" ").concat(identifier.getValue()));

									}
								}
								catch (Throwable e)
								{}
							}
					}
				}
			for (Line line : linesFailed)
				line.addDigest(SAVE_FAILED);
		}

		private void setDigest(Line line, String text) { line.addDigest(text); }

		/**
		 * relatif à l'interface graphique !!!
		 */
		private void show()
		{
			// Set before the UI work is queued, so isRead checks in handleNotification and
			// onTextRecept do not show the report twice.
			this.isRead=true;
			Facade.getInstance().execute(()->{
				if (alertPromptDialog!=null && alertPromptDialog.isShowing())
				{
					alertPromptDialog.hide();
					alertPromptDialog.close();
				}

				// The summary is queued as a separate FX task from inside the task that closes the
				// progress dialog.
				Facade.getInstance().execute(()->{

					int countSuccess = 0;
					for (Line line : lines)
						if (line.isSuccess())
							countSuccess++;
					// Every line not marked successful counts as failed; 5 lines with 3 successes
					// give 2 failures.
					int countFailed = lines.size() - countSuccess;

					String title = I18n.getInstance().getString("Import de partenaires terminé");
					String message = "\n".concat(I18n.getInstance().getString("%d importation(s) réussie(s)", countSuccess)).concat("\n").concat(I18n.getInstance().getString("%d importation(s) échouée(s)", countFailed)).concat("\n").concat("\n").concat("Ouvrir le rapport d'importation ?");
					// Any nonzero answer from confirm opens the report file.
					if (AlertPromptDialog.confirm(title, message) != 0 )
					{

						File reportFile;
						try {
							reportFile = File.createTempFile("report", ".txt");
							// The temporary report file is deleted when the JVM exits.
							reportFile.deleteOnExit();



							BufferedWriter writer = new BufferedWriter(new FileWriter(reportFile));
							StringBuilder report = new StringBuilder();

							for (Line line : lines) {

								// Each row holds the numbered line text, a comma, and its digests
								// joined by commas. Each row is preceded by the line separator, so
								// the file starts with an empty line.
								report.append(System.getProperty("line.separator"))
								.append(line.getLineText())
								.append(",")
								.append(StringUtils.join(line.getDigests(),","));
							}

							writer.write(report.toString());
							writer.close();
							System.out.println(reportFile.toString());
							System.out.println(report.toString());


							Util.getInstance().openFile(reportFile);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Refreshes pagination after the summary is handled, whether or not the report
					// was opened.
					Facade.getInstance().sendNotification(new Notification(Notify.PAGINATION_PTS_CHANGED));
				}, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
			}, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);

		}


		class Line
		{
			private String lineText;
			/**
			 * Becomes true the first time addDigest is called.
			 */
			private boolean modified = false;
			private ArrayList<String> digests = new ArrayList<>();
			private IIdentifier identifier;
			private boolean success=false;

			Line(String line) { this.lineText = line; }
			
			public boolean isSuccess() {
				return success;
			}

			public void setSuccess(boolean success) {
				this.success = success;
			}

			ArrayList<String> getDigests() { return digests; }

			public IIdentifier getIdentifier() {
				return identifier;
			}

			public void setIdentifier(IIdentifier identifier) {
				this.identifier = identifier;
			}

			public boolean isModified() {
				return modified;
			}

			private void addDigest(String digest)
			{
				this.modified=true;
				this.digests.add(digest);
			}
			private String getLineText() { return lineText; }
		}
	}

}
