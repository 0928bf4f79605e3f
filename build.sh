#!/bin/sh -e
npm ci -s
java -jar /usr/share/java/ivy.jar -retrieve 'target/lib/[artifact]-[revision].[ext]'
cd target
M=../src/main
C=../node_modules/@capacitor/android/capacitor/src/main
CP=$(echo lib/*.jar | tr ' ' :)
R= P=com.getcapacitor.android
for a in lib/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  CP=$CP:$d/classes.jar
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ ! -d $d/res ] || { aapt2 compile --dir $d/res -o $d.zip; R="$R -R $d.zip"; }
done
aapt2 compile --dir $C/res -o capacitor.zip
aapt2 compile --dir $M/res -o app.zip
awk '/class/{t=$5} /int /{n=$4; if(t=="style")gsub("_",".",n); printf "com.norleria.application:%s/%s = 0x%x\n",t,n,$6}' $M/java/com/norleria/application/R.java > ids.txt
aapt2 link -I lib/android-all-*.jar --manifest $M/AndroidManifest.xml -A $M/assets -A $C/assets \
  $R -R capacitor.zip -R app.zip --auto-add-overlay --stable-ids ids.txt --extra-packages $P --java gen -o app.apk
rm gen/com/norleria/application/R.java
javac -d classes -cp $CP $(find gen $C/java ../src/*/java -name '*.java')
java -cp classes:../src/test/resources:$CP org.junit.runner.JUnitCore com.norleria.application.MainActivityTest
