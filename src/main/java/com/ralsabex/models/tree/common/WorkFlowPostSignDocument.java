/*
 * Builds and refreshes a signature-workflow document from a JSON API response. The constructor
 * sets the fixed parts (post-sign type, folder -1, pdf extension, ids and name) and then calls
 * update. update rebuilds the signatory list, status and hash on every refresh, and deletes cached
 * files when the response carries no hash. getFullText concatenates the base text with each
 * signatory's details and caches the result until the next update clears it. hasCacheFile treats
 * the regular cached file as stale after two minutes and leaves every other type to the parent
 * rule.
 */
package com.ralsabex.models.tree.common;

import com.ralsabex.core.Util;
import com.ralsabex.core.WorkFlowPostSignStatus;
import com.ralsabex.core.exception.ApiJsonException;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.models.Agent;
import com.ralsabex.models.UserCybbleSignatory;
import com.ralsabex.models.company.Company;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.abstracts.WorkFlowPostDocumentFactory;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objet document d'un workflow de signature
 */
public class WorkFlowPostSignDocument extends Document {
    /**
     * Cache for the search text; an empty string means it has not been computed yet.
     */
    private String fullText;

    public WorkFlowPostSignDocument(WorkFlowPostDocumentFactory workFlowPostDocumentFactory, Agent agent, JsonParser jsonParser, int page) throws ApiJsonException {
        super(workFlowPostDocumentFactory, agent);
        this.fullText = "";
        this.setType(TYPE_POSTSIGN);
        this.setFolderId(-1);
        // Starts as the workflow's document_id. update may later replace it with the document_id
        // of the signatory that matches the current agent.
        this.setId(jsonParser.getInt("document_id"));
        this.setWorkflowId(jsonParser.getInt("id"));
        this.setExtension("pdf");
        // The API name has no extension, so a name of contract becomes contract.pdf.
        this.setName(jsonParser.getString("name").concat(".").concat(this.getExtension()));
        this.update(jsonParser, page);
    }

    @Override
    public void update(JsonParser jsonParser, int page) throws ApiJsonException {
        try {
            // Both are reset before parsing, so a refresh never keeps signatories from an earlier
            // response and getFullText has to rebuild its text.
            this.signatoriesList.clear();
            this.fullText = "";
            this.setPage(page);
            this.setSendDate(Util.getInstance().convertDateStringToMysqlFormat(jsonParser.getString("created_at")));
            if (jsonParser.getInt("status") != null) {
                this.setWorkFlowPostSignStatus(new WorkFlowPostSignStatus(jsonParser.getInt("status")));
            }
            if ((jsonParser.getString("userCompany", "name")) != null) {
                this.setFolderName(jsonParser.getString("userCompany", "name"));
            }

            if (jsonParser.getJsonParserArray("signatories") != null) {
                boolean hasNextSignatory = false;
                for (JsonParser signatoryParser : jsonParser.getJsonParserArray("signatories")) {
                    // When a signatory's user id and company id both equal the agent's profile and
                    // company ids, that signatory's own document id becomes this document's id.
                    // The null checks guard the intValue unboxing.
                    if (signatoryParser.getInt("user_id") != null && signatoryParser.getInt("user_company_id") != null && signatoryParser.getInt("document_id") != null
                            && this.agent.getProfile().getCybbleUserId() == signatoryParser.getInt("user_id").intValue()
                            && this.agent.getCompany().getId() == signatoryParser.getInt("user_company_id").intValue()) {
                        this.setId(signatoryParser.getInt("document_id"));
                    }
                    if (signatoryParser.getJsonObject("user") != null) {
                        UserCybbleSignatory userCybbleSignatory = new UserCybbleSignatory();
                        userCybbleSignatory.update(signatoryParser.getJsonObject("user").toJson());
                        if (signatoryParser.getJsonObject("userCompany") != null) {
                            JSONObject userCompany = signatoryParser.getJsonObject("userCompany").toJson();
                            // The signatory's company JSON is wrapped as data.company, which is
                            // the shape passed to the Company constructor.
                            JSONObject dataCompany = new JSONObject();
                            JSONObject companyJson = new JSONObject();
                            companyJson.put("company", userCompany);
                            dataCompany.put("data", companyJson);
                            Company company = new Company(new JsonParser(dataCompany));
                            userCybbleSignatory.setCompany(company);
                        }
                        if (signatoryParser.getString("signed_at") != null) {
                            userCybbleSignatory.setSignDocumentDate(signatoryParser.getString("signed_at"));
                            if (userCybbleSignatory.equals(this.agent)) {
                                this.setSignedByMe(true);
                            }
                        }
                        // Only the first unsigned signatory whose id equals next_signatory_user_id
                        // is marked; hasNextSignatory stops any later match from being marked as
                        // well.
                        if (!hasNextSignatory && jsonParser.getInt("next_signatory_user_id") != null
                                && userCybbleSignatory.getId() == jsonParser.getInt("next_signatory_user_id").intValue()
                                && signatoryParser.getString("signed_at") == null) {
                            userCybbleSignatory.setNextSignatory();
                            hasNextSignatory = true;
                        }
                        this.signatoriesList.add(userCybbleSignatory);
                        this.setChangedProperty();
                    }
                }
            }
            // With a hash present, the value is stored both as the document hash and as the fickle
            // file hash; without one, the cached files are deleted.
            if (jsonParser.getString("hashMD5") != null) {
                this.setMd5(jsonParser.getString("hashMD5"));
                this.setFickleFileMd5(this.getMd5());
            } else {
                this.deleteCacheFiles();
            }
        } catch (JSONException exception){
            // JSON errors from the parser or from building the company object are rethrown as
            // ApiJsonException.
            throw new ApiJsonException(exception);
        }
    }

    private void deleteCacheFiles() {
        // Thumbnail names are the id followed by large.jpg or small.jpg, inside the thumbnail
        // directory for this document's type.
        String name = String.valueOf(this.getId());
        File largeThumb = new File(DocumentFactory.getTempDirThumbs(this.getType()), name.concat("large.jpg"));
        if (largeThumb.exists()) {
            long expire = new Date().getTime() - largeThumb.lastModified();
            // 300000 ms is five minutes: a thumbnail modified 400 seconds ago (400000 ms) is
            // removed, while one modified 60 seconds ago is kept.
            if (expire > 300000L) {
                this.removeCacheLargeThumb();
            }
        }
        File smallThumb = new File(DocumentFactory.getTempDirThumbs(this.getType()), name.concat("small.jpg"));
        if (smallThumb.exists()) {
            long expire = new Date().getTime() - smallThumb.lastModified();
            if (expire > 300000L) {
                this.removeCacheSmallThumb();
            }
        }
        // The regular, signed and signed-by-me caches are removed regardless of their age.
        this.removeCacheRegularFile();
        this.removeCacheSignedFile();
        this.removeCacheSignedByMeFile();
    }

    @Override
    public String getFullText(boolean depth) {
        // Cost to compute, needs cache
        if (this.fullText.length() == 0) {
            String signedText = super.getFullText(false);
            for (UserCybbleSignatory userCybble : this.getSignatoriesList()) {
                // For each signatory, its string form, label, sign date, company name and company
                // address are appended, followed by the workflow status label. The status label is
                // therefore repeated once per signatory, and missing values add nothing.
                signedText = signedText
                    .concat(userCybble.toString())
                    .concat(userCybble.getLabel())
                    .concat(userCybble.getSignDocumentDate() != null ? userCybble.getSignDocumentDate() : "")
                    .concat(userCybble.getCompany() != null && userCybble.getCompany().getName() != null ? userCybble.getCompany().getName() : "")
                    .concat(userCybble.getCompany() != null && userCybble.getCompany().getAddress() != null ? userCybble.getCompany().getAddress() : "")
                    .concat(this.getWorkFlowPostSignStatus().getStatusLabel() != null ? this.getWorkFlowPostSignStatus().getStatusLabel() : "");
            }
            this.fullText = signedText;
        }
        return fullText;
    }

    @Override
    public boolean hasCacheFile(int type) {
        switch (type) {
            case 1:
                if (this.getRegularFile().exists()) {
                    long expire = new Date().getTime() - this.getRegularFile().lastModified();
                    // The regular cache counts only if it was modified less than 120000 ms (two
                    // minutes) ago. A file 90 seconds old gives 90000 < 120000, so the result is
                    // true; a missing file gives false.
                    return expire < 120000L;
                } else {
                    return this.getRegularFile().exists();
                }
            default:
                // Every other type follows Document's own rule.
                return super.hasCacheFile(type);
        }
    }
}
