-- Tables that only native SQL names; the entities' tables come from Hibernate (hbm2ddl update).
-- Load it once into the database of hibernate.cfg.xml: psql -d backhoe -f schema.sql

-- comments of bugs read from saved pages (bug id, text, date, author)
create table if not exists bugcomments (bug_id varchar(255), comment text, date timestamp, author varchar(255));
create table if not exists bugcomments2 (bug_id varchar(255), comment text, date timestamp, author varchar(255));

-- files changed by the fix of each bug
create table if not exists bugfile (bug_id varchar(255), date date, file text, loc bigint, additions bigint, deletions bigint);

-- Weka prediction output, one row per predicted bug
create table if not exists wekaoutput (id integer primary key, value varchar(255), predicted varchar(255),
	correct boolean, p1 double precision, p2 double precision, p3 double precision, p4 double precision,
	time integer, weekday integer, monthday integer, month integer, reportername varchar(255),
	popularity1 integer, popularity2 integer, experience integer, median_integration_time double precision,
	open_bugs integer, component varchar(255), platform varchar(255), severity varchar(255),
	hascode boolean, priority varchar(255), description_size integer);

-- paths changed by the commits that fix each issue
create table if not exists bug_path (bug_id varchar(255), type varchar(255), action varchar(255), path text, project varchar(255));
create table if not exists onlyfixpaths (project varchar(255), bug_id varchar(255));

-- bugs whose fixes were blamed
create table if not exists blamebugs (bug_id varchar(255));

-- bugs whose affected versions skip a release
create table if not exists zombiebug (issuecode varchar(255), affected_version varchar(255), missing_version varchar(255), project varchar(255));

-- WordOccurrence is an entity, but its rows are inserted by position in this column order, which
-- is not the order Hibernate would give the columns.
create table if not exists wordoccurrence (id bigint primary key, clazz varchar(255), occurrences integer not null, word varchar(255), bug_id varchar(255));

-- SZZ tables that only native SQL names (HibernateLinkedIssueSvnDAO, AnnotationGraphBuilderFurtherBack).
-- The entity tables bugintroducingcode, bug and bug_bicodes come from Hibernate.

-- links between bug issues and the SVN revisions that fix them, one row per issue and revision;
-- fixdate is the issue's fix date as text, e.g. 'Tue, 05 Mar 2013 14:20:00 -0300'
create table if not exists linkedissuessvn (issuecode varchar(255), projectname varchar(255), issuetype varchar(255),
	revision bigint, fixdate varchar(255));

-- projects whose SZZ tracing ended, and when
create table if not exists szzfinishedproject (project varchar(255), date timestamp);

-- last fix revision whose SZZ tracing was stored, per project
create table if not exists projectrevisionsprocessed (project varchar(255), revision bigint);

-- lines of files at a revision traced by the SZZ, with id 'filename#revision#linenumber', and
-- the evolving relationships from a node to the node it evolved into
create table if not exists nodedb (id text, project varchar(255), path text, filename varchar(255), revision bigint,
	linenumber integer, content text);
create table if not exists evolution (node text, evolution text);

-- issues whose fixes only add files, and the lines added by fixes that only add code
create table if not exists onlyfileadditionsfix (issuecode varchar(255), project varchar(255));
create table if not exists onlyadditioncode (issuecode varchar(255), path text, revision bigint, fixrevision bigint,
	code text, date timestamp);
